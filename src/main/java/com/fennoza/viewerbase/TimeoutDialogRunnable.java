/*
 * Warns the user that the stream is about to time out. It stores the dialog and its countdown
 * timer on the activity so the listeners and ticks can reach them.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;
import android.content.DialogInterface;

class TimeoutDialogRunnable implements Runnable {
    final ViewerActivity owner;

    TimeoutDialogRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.alertDialog = new AlertDialog.Builder(owner).create();
        owner.alertDialog.setTitle(StringIds.viewer_timeout_timeout);
        // The first text shows the full limit; after that, the timer's ticks replace it with the
        // seconds left.
        owner.alertDialog.setMessage(owner
                .getString(StringIds.viewer_timeout_stream_will_timeout)
                + ViewerActivity.retryLimitSeconds
                + owner.getString(StringIds.viewer_timeout_seconds));
        // Cancelling is allowed, so Back runs TimeoutCancelListener just as "continue viewing"
        // does.
        owner.alertDialog.setCancelable(true);
        owner.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, owner
                .getString(StringIds.viewer_timeout_continue_viewing),
                new ContinueViewingListener(this));
        owner.alertDialog.setOnCancelListener(new TimeoutCancelListener(this));
        owner.alertDialog.show();
        // The timer starts after show() so its first tick finds the dialog showing. A limit of 30
        // would give 30000 ms with 1000 ms ticks.
        owner.secondaryTimer = new TimeoutCountDownTimer(this,
                ViewerActivity.retryLimitSeconds * 1000, 1000).start();
    }
}
