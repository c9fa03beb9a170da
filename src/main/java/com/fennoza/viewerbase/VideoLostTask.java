/*
 * Shows the video-lost status text on the fragment.
 */
package com.fennoza.viewerbase;

class VideoLostTask implements Runnable
{
    final ViewerFragment m_parent;

    VideoLostTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.showStatusText( StringIds.video_lost );
    }
}
