/*
 * Negative button of the delete dialog; it calls cancel() rather than dismiss(), so any
 * OnCancelListener on the dialog runs.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
	final ArchiveTimelineFragment fragment;

	DeleteDialogCancelListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
