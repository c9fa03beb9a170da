/*
 * Closes the activity through finish(), whichever dialog button was pressed.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	final TVIViewerActivity activity;
	FinishDialogListener(TVIViewerActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
