/*
 * Drives the timeout warning built by AlarmListener. Each tick rewrites the dialog message with
 * the seconds left. At the end, if the dialog is still showing, it dismisses it and reports the
 * timeline closed to callbacks with the fragment's loading value.
 */
package com.fennoza.androidcommon.fragment;

import android.os.CountDownTimer;

import com.fennoza.androidcommon.StringIds;

class TimeoutCountdownTimer extends CountDownTimer {
	final AlarmListener alarm;
	TimeoutCountdownTimer(final AlarmListener alarm, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.alarm = alarm;
	}

	@Override
	public void onFinish() {
		// Close the archive if the warning is still showing
		if ((alarm.fragment.infoDialog != null) && (alarm.fragment.infoDialog.isShowing())) {
			alarm.fragment.infoDialog.dismiss();
			if (alarm.fragment.callbacks != null) {
				alarm.fragment.callbacks.onArchiveTimelineClosed(alarm.fragment.loading);
			}
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if ((alarm.fragment.infoDialog != null) && (alarm.fragment.infoDialog.isShowing())) {
			// Integer division drops the fraction, so 29,400 ms left reads as 29 seconds.
			alarm.fragment.infoDialog.setMessage(alarm.fragment.getString(StringIds.archive_will_timeout) + " " + millisUntilFinished / 1000 + " " + alarm.fragment.getString(StringIds.archive_timeout_seconds));
		} else {
			// Once the dialog is gone or missing, the countdown cancels itself instead of updating
			// text.
			this.cancel();
		}
	}
}
