/*
 * Handles the OK button of the failure alert; AlertDialog closes itself on that click, so nothing
 * more is done.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ConfigFailedDismissListener implements DialogInterface.OnClickListener
{
    final ConfigFailedRunnable owner;

    ConfigFailedDismissListener(ConfigFailedRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
