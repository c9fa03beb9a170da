/*
 * Handles the dialog's Cancel button by recording a refusal on the verifier, waking the thread
 * blocked in its prompt, then closing the dialog.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final KeyDialogRunnable runnable;
	
	CancelClickListener(KeyDialogRunnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		runnable.owner.confirmed = false;
		synchronized (runnable.owner.waitLock) {
			runnable.owner.waitLock.notify();
		}
		dialog.cancel();
		
	}
}
