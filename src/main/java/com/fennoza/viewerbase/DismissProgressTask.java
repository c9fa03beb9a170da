/*
 * Dismisses the fragment's progress dialog if one is held, then clears both progressDialog and
 * statusMessage. When no dialog is held it only logs a warning.
 */
package com.fennoza.viewerbase;

import android.util.Log;

class DismissProgressTask implements Runnable
{
    final ViewerFragment m_parent;

    DismissProgressTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        if ( m_parent.progressDialog != null )
        {
            Log.i( "DEC", "*** m_progress_dlg.dismiss()" );
            m_parent.progressDialog.dismiss();
            m_parent.progressDialog = null;
            m_parent.statusMessage = null;
        }
        else
        {
            Log.w( "DEC", "*** m_progress_dlg.dismiss() NULL" );
        }
    }
}
