/*
 * OnCancelListener that dismisses the cancelled dialog; it reads no fragment state, so every
 * dialog it is attached to closes the same way.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class DeleteDialogDismissListener implements DialogInterface.OnCancelListener {
	final ArchiveTimelineFragment fragment;

	DeleteDialogDismissListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
