/*
 * Restarts the fragment's refresh countdown. Any running loadingTimer is cancelled first so only
 * one is live, then a 270-second RefreshDaysTimer with 30-second ticks replaces it.
 */
package com.fennoza.androidcommon.fragment;

class RefreshDaysRunnable implements Runnable {

	final ArchiveTimelineFragment fragment;
	RefreshDaysRunnable(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		
		// Cancel last timer
		if (fragment.loadingTimer != null) {
			fragment.loadingTimer.cancel();
		}
		
		// Start the timer
		fragment.loadingTimer = new RefreshDaysTimer(this, 270000, 30000).start();
	}
}
