/*
 * Cancels the alert that ServerSaveClickListener shows when the username contains a disallowed
 * character.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class UserCharsDialogListener implements DialogInterface.OnClickListener {
	final ServerSaveClickListener serverSaveClickListener;

	UserCharsDialogListener(ServerSaveClickListener listener) {
		this.serverSaveClickListener=listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
