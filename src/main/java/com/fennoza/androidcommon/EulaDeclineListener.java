package com.fennoza.androidcommon;

import android.content.DialogInterface;

/**
 * Helper class invoked when the user declines the EULA dialog
 */
class EulaDeclineListener implements DialogInterface.OnClickListener {

	final EulaManager eula;
	
	EulaDeclineListener(EulaManager eula) {
		this.eula = eula;
	}
	
	/**
	 * Routes the negative button to the manager, which dismisses, then notifies or finishes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		eula.decline();
	}

}
