/*
 * Keeps the fragment it is posted for; run reads nothing from it and changes no state.
 */
package com.fennoza.viewerbase;

/**
 * Posted by ViewerFragment.onVideoReady; nothing in the tree says what the UI does then, so run
 * takes no action.
 */
class VideoReadyTask implements Runnable
{
    final ViewerFragment m_parent;

    VideoReadyTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
    }
}
