/*
 * Handles the "continue viewing" button of the timeout dialog, which keeps the stream open.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ContinueViewingListener implements DialogInterface.OnClickListener {
    final TimeoutDialogRunnable owner;
    
    ContinueViewingListener(TimeoutDialogRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int button) {
        // The countdown is stopped first, so its onFinish can no longer close the activity.
        if (owner.owner.secondaryTimer != null) {
            owner.owner.secondaryTimer.cancel();
        }
        // cancel() rather than dismiss() fires the dialog's OnCancelListener, which updates the
        // archive label.
        dialog.cancel();
    }
}
