package com.fennoza.viewerbase;

import android.content.DialogInterface;

/**
 * Runs when the timeout dialog is cancelled, whether by Back or by "continue viewing". It updates
 * the archive label and closes the dialog.
 */
class TimeoutCancelListener implements DialogInterface.OnCancelListener {
    final TimeoutDialogRunnable owner;
    
    TimeoutCancelListener(TimeoutDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.updateArchiveLabel();
        dialog.dismiss();
    }
}
