/*
 * Opens the error dialog after onApplyComplete(false), which posts it to the UI thread with
 * runOnUiThread. The dialog is kept in fragment.errorDialog, and its single OK button uses
 * FailureDismissListener.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ShowFailureRunnable implements Runnable {
	
	final DeepSleepConfigFragment fragment;

	ShowFailureRunnable(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		//TODO: what to do in case of failure
		fragment.errorDialog = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(StringIds.app_name)
			.setMessage(fragment.getResources().getString(StringIds.config_sleep_failed))
			.setNeutralButton(StringIds.ok, new FailureDismissListener(this))
			.show();
	}
}
