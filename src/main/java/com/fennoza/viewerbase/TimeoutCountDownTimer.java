package com.fennoza.viewerbase;

import android.os.CountDownTimer;

/**
 * Counts down the timeout dialog once a second. Each tick rewrites the dialog with the seconds
 * left, and the end of the countdown closes the activity.
 */
class TimeoutCountDownTimer extends CountDownTimer {
    final TimeoutDialogRunnable owner;
    
    TimeoutCountDownTimer(TimeoutDialogRunnable owner, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // If the dialog has been closed, the timer cancels itself rather than keep ticking.
        if (owner.owner.alertDialog != null && owner.owner.alertDialog.isShowing()) {
            // Integer division drops the fraction, so 12400 ms left shows as 12.
            owner.owner.alertDialog.setMessage(owner.owner
                    .getString(StringIds.viewer_timeout_stream_will_timeout)
                    + (millisUntilFinished / 1000)
                    + owner.owner
                            .getString(StringIds.viewer_timeout_seconds));
        } else {
            cancel();
        }
    }

    @Override
    public void onFinish() {
        // The activity is finished only while the dialog is still showing, so a dialog the user
        // already dismissed never triggers the exit.
        if (owner.owner.alertDialog != null && owner.owner.alertDialog.isShowing()) {
            owner.owner.alertDialog.dismiss();
            owner.owner.finish();
        }
    }
}
