/*
 * Builds and shows an alert with the app name, a warning icon and the device-too-slow message. It
 * stores the alert in currentDialog so that ShowDialogTask can show it again.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class DeviceTooSlowTask implements Runnable
{
    final ViewerFragment m_parent;

    DeviceTooSlowTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.currentDialog = new AlertDialog.Builder( m_parent.getActivity() )
            .setTitle( StringIds.app_name )
            .setIcon( android.R.drawable.ic_dialog_alert )
            .setMessage( StringIds.device_too_slow )
            .setNeutralButton( "OK", new DeviceTooSlowDismissListener( this ) )
            .show();
    }
}
