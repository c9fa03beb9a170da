/*
 * Runs on PTZ connection. It posts a short toast and shows the advanced PTZ controls. The mode
 * toggle is shown only when PTZ is both enabled and allowed, and vptz mode also turns on vptz at
 * the host.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;

class PtzConnectedTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzConnectedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        ViewerFragment.callPostToast( m_parent, StringIds.ptz_connected, Toast.LENGTH_SHORT );
        m_parent.setAdvPtzVisible( true );
        // Show the mode change button if it is both available and allowed
        m_parent.setPtzModeToggleVisible( m_parent.ptzEnabled && m_parent.ptzAllowed );

        if ( m_parent.vptzMode )
        {
            m_parent.viewerHost.setVptzEnabled( true );
        }
    }
}
