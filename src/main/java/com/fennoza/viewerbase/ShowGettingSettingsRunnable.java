/*
 * Opens the indeterminate, cancelable progress dialog for the settings fetch and stores it on the
 * fragment, where later steps change its text or dismiss it.
 */
package com.fennoza.viewerbase;

import android.app.ProgressDialog;

class ShowGettingSettingsRunnable implements Runnable
{
    final StreamConfigFragment fragment;

    ShowGettingSettingsRunnable(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "",
                fragment.getResources().getText(R.string.getting_settings),
                true, true);
    }
}
