/*
 * OK-button listener for the device-too-slow alert; a click adds nothing beyond the dialog's own
 * dismissal.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class DeviceTooSlowDismissListener implements DialogInterface.OnClickListener
{
    final DeviceTooSlowTask m_task;

    DeviceTooSlowDismissListener( DeviceTooSlowTask pTask )
    {
        m_task = pTask;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
    }
}
