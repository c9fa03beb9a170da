/*
 * Dialog click listener whose click does nothing, leaving only the dialog's standard dismissal
 * behaviour.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener
{
    final ViewerFragment m_fragment;

    DialogNoOpListener( ViewerFragment pFragment )
    {
        super();
        m_fragment = pFragment;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
    }
}
