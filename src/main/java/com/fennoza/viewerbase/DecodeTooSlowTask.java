/*
 * Replaces the bandwidth label's text with the decode-too-slow string resource.
 */
package com.fennoza.viewerbase;

class DecodeTooSlowTask implements Runnable
{
    final ViewerFragment m_parent;

    DecodeTooSlowTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.bwText.setText( m_parent.getString( StringIds.decode_too_slow ) );
    }
}
