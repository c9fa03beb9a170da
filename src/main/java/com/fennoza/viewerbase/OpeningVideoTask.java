/*
 * Shows the opening-video status text on the fragment.
 */
package com.fennoza.viewerbase;

class OpeningVideoTask implements Runnable
{
    final ViewerFragment m_parent;

    OpeningVideoTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.showStatusText( StringIds.opening_video );
    }
}
