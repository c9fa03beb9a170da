/*
 * Shows a toast from a string resource id and duration, but only while the connection manager has
 * a telemetry stream; otherwise the message is dropped. The toast is kept in the fragment's toast
 * field, where PtzForceCloseTask can cancel it.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;

/**
 * A Toast task used to put the message up on the UI thread
 */
class ShowToastTask implements Runnable
{
    final ViewerFragment m_parent;
    final int m_duration;
    final int m_text;

    ShowToastTask( ViewerFragment pFragment, int pText, int pDuration )
    {
        m_parent = pFragment;
        m_text = pText;
        m_duration = pDuration;
    }

    @Override
    public void run()
    {
        // The connection manager must be non-null here.
        ConnectionManager conn = m_parent.viewerHost.getConnectionManager();
        if ( conn.hasTelemetryStream() )
        {
            m_parent.toast = Toast.makeText( m_parent.getActivity(), m_text, m_duration );
            m_parent.toast.show();
        }
    }
}
