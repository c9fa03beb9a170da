/*
 * Formats the fragment's pending bitrate, in bits per second, into the bandwidth label, and does
 * so only while that label is visible.
 */
package com.fennoza.viewerbase;

import android.view.View;

import java.text.DecimalFormat;

class BitrateDisplayTask implements Runnable
{
    final ViewerFragment m_parent;

    BitrateDisplayTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        String value;

        // Update the bandwidth display
        if ( m_parent.bwText.getVisibility() == View.VISIBLE )
        {
            // The thresholds are strict, so exactly 1000000 takes the kbit branch and exactly 1000
            // the last branch. The last branch still shows kbit/s with one decimal, so 750 appears
            // as 0.8 kbit/s.
            if ( m_parent.pendingValue > 1000000 )
            {
                // Mbit or larger
                value = m_parent.pendingValue / 1000000 + " Mbit/s";
            }
            else if ( m_parent.pendingValue > 1000 )
            {
                // kbit
                value = m_parent.pendingValue / 1000 + " kbit/s";
            }
            else
            {
                // bit
                DecimalFormat df = new DecimalFormat( "0.#" );
                String kbps = df.format( (double)m_parent.pendingValue / 1000.0 );
                value = kbps + " kbit/s";
            }

            m_parent.bwText.setText( value );
        }
    }
}
