/*
 * Shows the video-not-available status text on the fragment.
 */
package com.fennoza.viewerbase;

class VideoNotAvailableTask implements Runnable
{
    final ViewerFragment m_parent;

    VideoNotAvailableTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.showStatusText( StringIds.video_not_available );
    }
}
