/*
 * Runnable that stops the viewer's connection work and shows a modal alert built from a string
 * resource id. It tears down connecting and video/PTZ state first, then shows the dialog, and
 * finally disconnects and stops the connection manager. Each use of viewerFragment and
 * connectionManager is null-checked, so either may be absent.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ErrorDialogTask implements Runnable {
	final ViewerActivity activity;
	final int messageId;
	ErrorDialogTask(ViewerActivity activity, int messageId) {
		this.activity = activity;
		this.messageId = messageId;
	}
	
	public void run() {
		if (activity.viewerFragment != null) {
			activity.viewerFragment.onConnectionRestored();
		}
		if (activity.connectionManager != null) {
			activity.connectionManager.cancelConnect();
			activity.connectionManager.cancelControlTimeout();
			activity.connectionManager.closeVideoAndPtz();
		}
        // The dialog is stored in activity.progressDialog, so it replaces any dialog reference
        // held there; the OK button is handled by ResultCloseListener.
        activity.progressDialog = new AlertDialog.Builder(activity)
        .setTitle(StringIds.app_name)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(this.messageId)
        .setNeutralButton("OK", new ResultCloseListener(this))
        .create();
        // With touch-outside cancel off, the dialog can only be left through its button.
        activity.progressDialog.setCanceledOnTouchOutside(false);
        if (activity.viewerFragment != null) {
        	activity.viewerFragment.setCurrentDialog(activity.progressDialog);
        	// The fragment is told the connection was lost and then restored, after it has been
        	// given the dialog.
        	activity.viewerFragment.onConnectionLost();
        	activity.viewerFragment.onConnectionRestored();
        }
        if (activity.connectionManager != null) {
        	activity.connectionManager.disconnect();
        	activity.connectionManager.stopAll();
        }
	}
}
