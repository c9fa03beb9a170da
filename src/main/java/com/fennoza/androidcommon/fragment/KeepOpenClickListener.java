/*
 * Keep-open button of the timeout warning: it stops the countdown so it cannot close the timeline.
 * It then cancels the dialog, which runs CancelTimeoutListener.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class KeepOpenClickListener implements DialogInterface.OnClickListener {
	final AlarmListener alarm;
	KeepOpenClickListener(final AlarmListener alarm) {
		this.alarm = alarm;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (alarm.fragment.refreshTimer != null) {
			alarm.fragment.refreshTimer.cancel();
		}
		dialog.cancel();
	}
}
