/*
 * Runs on authentication failure. It calls the connection-restored handler and, if a connection
 * manager exists, calls stopAll on it. It then shows an alert whose OK button, through
 * AuthFailedDismissListener, finishes the activity.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class AuthFailedTask implements Runnable
{
    final ViewerFragment m_parent;

    AuthFailedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.onConnectionRestored();
        if ( m_parent.viewerHost.getConnectionManager() != null )
        {
            m_parent.viewerHost.getConnectionManager().stopAll();
        }

        // Kept in currentDialog so ShowDialogTask can show it again.
        m_parent.currentDialog = new AlertDialog.Builder( m_parent.getActivity() )
            .setTitle( StringIds.app_name )
            .setIcon( android.R.drawable.ic_dialog_alert )
            .setMessage( StringIds.auth_fail )
            .setNeutralButton( "OK", new AuthFailedDismissListener( this ) )
            .show();
    }
}
