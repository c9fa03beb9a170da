/*
 * Handles a failed PTZ open. It posts a long failure toast, unchecks the PTZ toggle and stops
 * telemetry, and expects the fragment's view and connection manager to be non-null.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Handles PTZ open failure state
 */
class PtzOpenFailedTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzOpenFailedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        ViewerFragment.callPostToast( m_parent, StringIds.ptz_open_failed, Toast.LENGTH_LONG );
        ( (ToggleButton)m_parent.getView().findViewById( ViewerViewIds.ptz_button ) ).setChecked( false );
        m_parent.viewerHost.getConnectionManager().stopTelemetry();
    }
}
