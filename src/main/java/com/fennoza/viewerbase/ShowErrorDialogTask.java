/*
 * Builds and shows an alert with the app name, a warning icon and the message for the stored
 * string resource id, with an OK button that only dismisses it. The alert is kept in currentDialog
 * for ShowDialogTask.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ShowErrorDialogTask implements Runnable
{
    final ViewerFragment m_parent;
    final int m_string_id;

    ShowErrorDialogTask( ViewerFragment pFragment, int pStringId )
    {
        m_parent = pFragment;
        m_string_id = pStringId;
    }

    @Override
    public void run()
    {
        m_parent.currentDialog = new AlertDialog.Builder( m_parent.getActivity() )
            .setTitle( StringIds.app_name )
            .setIcon( android.R.drawable.ic_dialog_alert )
            .setMessage( m_string_id )
            .setNeutralButton( "OK", new ErrorDialogClickListener2( this ) )
            .show();
    }
}
