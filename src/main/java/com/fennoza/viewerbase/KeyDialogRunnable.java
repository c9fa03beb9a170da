/*
 * Builds and shows the OK/Cancel key-verification dialog for a ServerKeyVerifier, first dismissing
 * any dialog the verifier still holds; it must run on the UI thread, so the verifier posts it with
 * runOnUiThread.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class KeyDialogRunnable implements Runnable {

	final ServerKeyVerifier owner;
	final String title;
	final String message;

	KeyDialogRunnable(ServerKeyVerifier owner, String title,
			String message) {
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);

		 // Not cancelable, so the dialog closes only through a button or the verifier's cancel(),
		 // and each of these wakes the waiting thread.
		 builder.setTitle(this.title)
		               .setMessage(this.message)
		               .setCancelable(false)
		               .setPositiveButton("OK", new ConfirmClickListener(this))
		               .setNegativeButton("Cancel", new CancelClickListener(this));
		 if (owner.dialog != null) {
			 owner.dialog.dismiss();
			 owner.dialog = null;
		 }
		 owner.dialog = builder.create();
		 owner.dialog.show();
	}

}
