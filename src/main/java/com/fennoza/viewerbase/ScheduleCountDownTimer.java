/*
 * A one-shot timer whose only job is to refresh the activity UI when it runs out.
 */
package com.fennoza.viewerbase;

import android.os.CountDownTimer;

class ScheduleCountDownTimer extends CountDownTimer {
	final ScheduleTimeoutRunnable owner;

	ScheduleCountDownTimer(ScheduleTimeoutRunnable owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}
	
	/**
	 * Ticks are ignored; only the end of the countdown matters.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
        // do nothing
	}

	@Override
	public void onFinish() {
		owner.owner.refreshUi();
	}
}
