/*
 * Unhides the fragment via setHidden(false), then shows the repairing-video status text.
 */
package com.fennoza.viewerbase;

class RepairingVideoTask implements Runnable
{
    final ViewerFragment m_parent;

    RepairingVideoTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.setHidden( false );
        m_parent.showStatusText( StringIds.repairing_video );
    }
}
