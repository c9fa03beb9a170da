/*
 * OK-button listener for the alert built by ShowErrorDialogTask; a click adds nothing beyond the
 * dialog's own dismissal.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ErrorDialogClickListener2 implements DialogInterface.OnClickListener
{
    final ShowErrorDialogTask m_task;

    ErrorDialogClickListener2( ShowErrorDialogTask pTask )
    {
        m_task = pTask;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
    }
}
