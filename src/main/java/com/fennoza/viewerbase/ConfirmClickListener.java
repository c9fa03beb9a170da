/*
 * Handles the dialog's OK button by recording acceptance on the verifier before waking the thread
 * blocked in its prompt, then closing the dialog.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final KeyDialogRunnable runnable;
	
	ConfirmClickListener(KeyDialogRunnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		runnable.owner.confirmed = true;
		synchronized (runnable.owner.waitLock) {
			runnable.owner.waitLock.notify();
		}
		dialog.cancel();
		
	}
}
