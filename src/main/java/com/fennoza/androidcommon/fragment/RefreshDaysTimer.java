/*
 * Countdown started by RefreshDaysRunnable. When it runs out it calls refreshHours on the
 * fragment; its ticks do nothing, so only the total duration matters.
 */
package com.fennoza.androidcommon.fragment;

import android.os.CountDownTimer;

class RefreshDaysTimer extends CountDownTimer {
	final RefreshDaysRunnable runnable;
	RefreshDaysTimer(final RefreshDaysRunnable runnable, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.runnable = runnable;
	}

	@Override
	public void onFinish() {
		runnable.fragment.refreshHours();
	}

	@Override
	public void onTick(long millisUntilFinished) { 
	}
}
