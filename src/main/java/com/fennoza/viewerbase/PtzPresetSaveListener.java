/*
 * Save-button listener for the set-preset dialog. It first dismisses and clears the fragment's
 * setPresetDialog. If a connection manager exists, it then sends the preset number and the name
 * typed into the dialog's preset-name field. When the manager reports failure it logs an error and
 * shows a short failure toast; with no manager nothing more happens.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class PtzPresetSaveListener implements DialogInterface.OnClickListener
{
    final ViewerFragment m_fragment;
    final int m_preset_num;
    final View m_dialog_view;

    PtzPresetSaveListener( ViewerFragment pFragment, View pDialogView, int pNum )
    {
        m_fragment = pFragment;
        m_preset_num = pNum;
        m_dialog_view = pDialogView;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
        // The dialog is dismissed and its reference cleared before the request is sent, so the
        // dialog closes even when no connection manager exists.
        if ( m_fragment.setPresetDialog != null )
        {
            m_fragment.setPresetDialog.dismiss();
            m_fragment.setPresetDialog = null;
        }

        ConnectionManager conn = m_fragment.viewerHost.getConnectionManager();

        if ( conn != null )
        {
            final TextView textview = (TextView)m_dialog_view.findViewById( ViewerViewIds.txt_preset_name );
            // The number sent is m_preset_num + 1; for example, index 0 is sent as preset 1.
            if ( !conn.setPtzPreset( m_preset_num + 1, textview.getText().toString() ) )
            {
                Log.e( "DEC", "setptzpreset returned false" );
                Toast.makeText( m_fragment.getActivity(), StringIds.ptz_preset_failed, Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
