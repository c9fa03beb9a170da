package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ErrorDialogTask implements Runnable {
	final ViewerActivity activity;
	final int messageId;
	ErrorDialogTask(ViewerActivity activity, int messageId) {
		this.activity = activity;
		this.messageId = messageId;
	}
	
	/**
	 * viewerFragment and connectionManager may each be null and are then skipped.
	 */
	public void run() {
		if (activity.viewerFragment != null) {
			activity.viewerFragment.a();
		}
		if (activity.connectionManager != null) {
			activity.connectionManager.k();
			activity.connectionManager.e();
			activity.connectionManager.l();
		}
        // Stored in activity.progressDialog. Touching outside does not dismiss it, so the only way
        // out is OK, handled by ResultCloseListener.
        activity.progressDialog = new AlertDialog.Builder(activity)
        .setTitle(StringIds.app_name)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(this.messageId)
        .setNeutralButton("OK", new ResultCloseListener(this))
        .create();
        activity.progressDialog.setCanceledOnTouchOutside(false);
        if (activity.viewerFragment != null) {
        	activity.viewerFragment.a(activity.progressDialog);
        	activity.viewerFragment.I();
        	activity.viewerFragment.a();
        }
        if (activity.connectionManager != null) {
        	activity.connectionManager.Z();
        	activity.connectionManager.aa();
        }
	}
}
