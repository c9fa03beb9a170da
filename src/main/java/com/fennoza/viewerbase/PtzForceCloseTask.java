/*
 * Acts only when a connection manager exists and has a telemetry stream. It cancels and clears any
 * held toast, hides the pan, advanced-PTZ and mode-toggle controls, and shows the PPTZ button.
 * Telemetry is stopped last; otherwise nothing happens.
 */
package com.fennoza.viewerbase;

import android.util.Log;

class PtzForceCloseTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzForceCloseTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        if ( ( m_parent.viewerHost.getConnectionManager() != null ) && m_parent.viewerHost.getConnectionManager().hasTelemetryStream() )
        {
            Log.i( "DEC", "Close PTZ forced" );

            // Cancel the toast
            if ( m_parent.toast != null )
            {
                m_parent.toast.cancel();
                m_parent.toast = null;
            }

            m_parent.setPanButtonsVisible( false );
            m_parent.setAdvPtzVisible( false );
            m_parent.setPtzModeToggleVisible( false );
            m_parent.showPptzButton();

            m_parent.viewerHost.getConnectionManager().stopTelemetry();
        }
    }
}
