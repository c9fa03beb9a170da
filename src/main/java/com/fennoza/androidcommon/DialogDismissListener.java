/*
 * On OK, notifies the checker's lock to wake the thread blocked in
 * LicenceChecker.showDialogAndWait, then closes the dialog.
 */
package com.fennoza.androidcommon;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final LicenceDialogRunnable runnable;
	
	DialogDismissListener(LicenceDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		synchronized(runnable.checker.lock) {
			runnable.checker.lock.notify();	
		}
		dialog.cancel();
	}

}
