/*
 * Builds and shows a warning dialog in the fragment's infoDialog, then starts a 30-second
 * countdown with 1-second ticks and stores it in refreshTimer. The dialog's button and cancel
 * handlers get this instance so they can reach the fragment; TimeoutCountdownTimer rewrites the
 * message on each tick.
 */
package com.fennoza.androidcommon.fragment;

import android.app.AlertDialog;

import com.fennoza.androidcommon.StringIds;

class AlarmListener implements Runnable {
	final ArchiveTimelineFragment fragment;
	AlarmListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.infoDialog  = new AlertDialog.Builder(fragment.getActivity()).create();
		fragment.infoDialog.setTitle(StringIds.archive_timeout_title);
		// The 30 matches the 30000 ms given to the timer below, so the first message agrees with
		// the countdown.
		fragment.infoDialog.setMessage(fragment.getString(StringIds.archive_will_timeout) + " " + 30 + " " + fragment.getString(StringIds.archive_timeout_seconds));
		// This only blocks back-key cancelling; KeepOpenClickListener's dialog.cancel() still runs
		// CancelTimeoutListener.
		fragment.infoDialog.setCancelable(false);
		fragment.infoDialog.setCanceledOnTouchOutside(false);
		fragment.infoDialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(StringIds.archive_keep_open), new KeepOpenClickListener(this));	
		fragment.infoDialog.setOnCancelListener(new CancelTimeoutListener(this));
		fragment.infoDialog.show();
		fragment.refreshTimer = new TimeoutCountdownTimer(this, 30000, 1000).start();
	}
}
