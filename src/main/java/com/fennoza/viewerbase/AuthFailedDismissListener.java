package com.fennoza.viewerbase;

import android.content.DialogInterface;

/**
 * Finishes the activity whichever button pWhich names; getActivity() must still be non-null when
 * clicked.
 */
class AuthFailedDismissListener implements DialogInterface.OnClickListener
{
    final AuthFailedTask m_task;

    AuthFailedDismissListener( AuthFailedTask pTask )
    {
        m_task = pTask;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
        // Auth failed dialog has been dismissed, close the activity
        m_task.m_parent.getActivity().finish();
    }
}
