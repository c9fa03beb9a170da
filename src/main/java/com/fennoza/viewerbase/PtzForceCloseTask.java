package com.fennoza.viewerbase;

import android.util.Log;

/**
 * Acts only while the connection reports PTZ active; otherwise the task does nothing.
 */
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
        if ( ( m_parent.m_connections.getConnection() != null ) && m_parent.m_connections.getConnection().isPtzActive() )
        {
            Log.i( "DEC", "Close PTZ forced" );

            // Cancel the toast
            if ( m_parent.m_toast != null )
            {
                // Cancelled first so a PTZ toast is not left on screen after PTZ closes.
                m_parent.m_toast.cancel();
                m_parent.m_toast = null;
            }

            m_parent.setPanButtonsVisible( false );
            m_parent.setAdvPtzVisible( false );
            m_parent.setPtzModeToggleVisible( false );
            m_parent.showPptzButton();

            m_parent.m_connections.getConnection().stopPtz();
        }
    }
}
