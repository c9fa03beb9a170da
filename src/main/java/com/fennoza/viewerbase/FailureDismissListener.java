/*
 * Handles the OK button of the apply-failure dialog; it takes no action of its own, so the click
 * just closes the dialog.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class FailureDismissListener implements DialogInterface.OnClickListener { 
	
	final ShowFailureRunnable failureTask;
	
	FailureDismissListener(ShowFailureRunnable failureTask) {
		this.failureTask = failureTask;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing. 
	}
	
};
