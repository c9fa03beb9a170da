/*
 * Runs on the UI thread to replace any dialog the checker is showing with a non-cancelable alert.
 * Its only button, OK, releases the waiting checker thread.
 */
package com.fennoza.androidcommon;

import android.app.AlertDialog;

class LicenceDialogRunnable implements Runnable {

	final LicenceChecker checker;
	
	final String title;
	
	final String message;
	
	LicenceDialogRunnable(LicenceChecker checker, String title, String message) {
		this.checker = checker;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(checker.activity);
		builder.setTitle(title)
		       .setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogDismissListener(this));

		// Dismissing the previous dialog first keeps alerts from stacking.
		if (checker.dialog != null) {
			checker.dialog.dismiss();
		}
		checker.dialog = builder.create();
		checker.dialog.show();
	}

}
