/*
 * Shows an alert on the UI thread saying the profile configuration failed, with a single OK
 * button.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ConfigFailedRunnable implements Runnable
{
    final StreamConfigFragment fragment;

    ConfigFailedRunnable(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // The shown dialog is kept on the fragment in alertDialog.
        fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.app_name)
                .setMessage(fragment.getResources().getString(R.string.config_profiles_failed))
                .setNeutralButton(R.string.ok, new ConfigFailedDismissListener(this))
                .show();
    }
}
