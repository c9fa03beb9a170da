/*
 * Shows the video-open-failed status text on the fragment.
 */
package com.fennoza.viewerbase;

class VideoOpenFailedTask implements Runnable
{
    final ViewerFragment m_parent;

    VideoOpenFailedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.showStatusText( StringIds.video_open_failed );
    }
}
