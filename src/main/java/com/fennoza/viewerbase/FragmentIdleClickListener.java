/*
 * Dialog click listener with an empty onClick, so a click has no effect beyond the dialog's
 * standard handling.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class FragmentIdleClickListener implements DialogInterface.OnClickListener
{
    final ViewerFragment m_fragment;

    FragmentIdleClickListener( ViewerFragment pFragment )
    {
        super();
        m_fragment = pFragment;
    }

    @Override
    public void onClick( DialogInterface pDialog, int pWhich )
    {
    }
}
