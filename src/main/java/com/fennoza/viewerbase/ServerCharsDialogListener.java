/*
 * Cancels the alert that ServerSaveClickListener shows when the server address contains a
 * disallowed character.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ServerCharsDialogListener implements DialogInterface.OnClickListener {
	final ServerSaveClickListener serverSaveClickListener;

	ServerCharsDialogListener(ServerSaveClickListener listener) {
		this.serverSaveClickListener=listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
