/*
 * Click handler that only closes its dialog; the held activity is not touched.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ViewerActivity owner;
	
	DismissClickListener(ViewerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
    }
}
