/*
 * Marks the stream stalled: it sets busy, unhides the fragment and puts a stalled placeholder in
 * the bandwidth label.
 */
package com.fennoza.viewerbase;

class StalledTask implements Runnable
{
    final ViewerFragment m_parent;

    StalledTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.busy = true;
        m_parent.setHidden( false );
        m_parent.bwText.setText( "Stalled -- kbit/s" );
    }
}
