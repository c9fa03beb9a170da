/*
 * Countdown used by ArchivePlaybackFragment: when it runs out it calls closePlaybackControls on
 * the fragment's listener if one is set; ticks do nothing.
 */
package com.fennoza.androidcommon.fragment;

import android.os.CountDownTimer;

class IdleTimer extends CountDownTimer {
	final ArchivePlaybackFragment fragment;
	IdleTimer(final ArchivePlaybackFragment fragment, long millsInFuture, long countDownInterval) {
		super(millsInFuture, countDownInterval);
		this.fragment = fragment;
	}
	
	@Override
	public void onFinish() {
		if (fragment.listener != null) {
			fragment.listener.closePlaybackControls();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) { }
}
