/*
 * Cancel handler of the timeout warning dialog: restarts the day refresh through refreshDays, then
 * dismisses the dialog.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class CancelTimeoutListener implements DialogInterface.OnCancelListener {
	final AlarmListener alarm;
	CancelTimeoutListener(final AlarmListener alarm) {
		this.alarm = alarm;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		alarm.fragment.refreshDays();
		dialog.dismiss();
	}
}
