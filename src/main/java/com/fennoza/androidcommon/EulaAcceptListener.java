package com.fennoza.androidcommon;

import android.content.DialogInterface;

/**
 * Helper class invoked when the user accepts the EULA dialog
 */
class EulaAcceptListener implements DialogInterface.OnClickListener {
	
	final EulaManager eula;
	
	EulaAcceptListener(EulaManager eula) {
		this.eula = eula;
	}

	/**
	 * Routes the positive button to the manager, which persists acceptance before notifying.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		eula.accept();
	}

}
