package com.fennoza.viewerbase;

/**
 * Re-arms the activity's timeout timer so the UI refreshes once playbackStep runs past the retry
 * limit.
 */
class ScheduleTimeoutRunnable implements Runnable {
	final ViewerActivity owner;

	ScheduleTimeoutRunnable(ViewerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Any earlier timer is cancelled every time, even when no new one is started.
		if (owner.timeoutTimer != null) {
			owner.timeoutTimer.cancel();
		}
		// For example, a playbackStep of 90 with a limit of 30 gives a 60000 ms timer. Its
		// interval equals its length, so it effectively fires only onFinish. A step at or below
		// the limit leaves no timer running.
		if (owner.playbackStep > ViewerActivity.retryLimitSeconds) {
			owner.timeoutTimer = new ScheduleCountDownTimer(this,
					(owner.playbackStep - ViewerActivity.retryLimitSeconds) * 1000,
					(owner.playbackStep - ViewerActivity.retryLimitSeconds) * 1000).start();
		}
	}
}
