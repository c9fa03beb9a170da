/*
 * Negative-button handler for the delete dialog; it only closes the dialog and leaves the list
 * unchanged.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final ServerListFragment fragment;
	
	DismissListener(ServerListFragment fragment){
		this.fragment = fragment;
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
