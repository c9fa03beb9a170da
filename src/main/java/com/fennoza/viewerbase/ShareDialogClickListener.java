/*
 * Empty click handler for the share-failure dialog's OK button, so pressing it only closes the
 * dialog.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ShareDialogClickListener implements DialogInterface.OnClickListener {
	final EncoderMapView map;

	ShareDialogClickListener(EncoderMapView m) {
		map = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
