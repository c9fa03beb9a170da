/*
 * Handles the PTZ-in-use event. It unchecks the PTZ toggle, hides the pan and advanced PTZ
 * controls, posts a long toast, then stops telemetry. The fragment's view and connection manager
 * must be non-null.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;
import android.widget.ToggleButton;

class PtzInUseTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzInUseTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        ( (ToggleButton)m_parent.getView().findViewById( ViewerViewIds.ptz_button ) ).setChecked( false );
        m_parent.setPanButtonsVisible( false );
        m_parent.setAdvPtzVisible( false );
        ViewerFragment.callPostToast( m_parent, StringIds.ptz_in_use, Toast.LENGTH_LONG );
        m_parent.viewerHost.getConnectionManager().stopTelemetry();
    }
}
