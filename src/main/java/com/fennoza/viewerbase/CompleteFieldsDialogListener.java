/*
 * Cancels the alert that ServerSaveClickListener shows when a required field is empty; its OK
 * button does nothing else.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class CompleteFieldsDialogListener implements DialogInterface.OnClickListener {
	final ServerSaveClickListener serverSaveClickListener;

	CompleteFieldsDialogListener(ServerSaveClickListener listener) {
		this.serverSaveClickListener=listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
