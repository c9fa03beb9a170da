/*
 * Calls the connection-restored handler, then postCtrlVisibility(false). It shows the archive
 * button only when the fragment is sticky and the connection manager reports archive available,
 * and the manager must be non-null.
 */
package com.fennoza.viewerbase;

class RefreshPtzStateTask implements Runnable
{
    final ViewerFragment m_parent;

    RefreshPtzStateTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.onConnectionRestored();
        m_parent.postCtrlVisibility( false );

        // Make the Archive button visible if applicable
        if ( m_parent.sticky && m_parent.viewerHost.getConnectionManager().isArchiveAvailable() )
        {
            m_parent.setArchiveButtonVisible( true );
        }
        else
        {
            m_parent.setArchiveButtonVisible( false );
        }
    }
}
