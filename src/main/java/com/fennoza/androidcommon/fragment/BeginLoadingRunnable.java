/*
 * Runnable that hides the timeline fragment's progress area by calling setProgressVisible(false)
 * when run.
 */
package com.fennoza.androidcommon.fragment;

class BeginLoadingRunnable implements Runnable {

	final ArchiveTimelineFragment fragment;
	BeginLoadingRunnable(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.setProgressVisible(false);
	}
}
