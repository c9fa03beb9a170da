package com.fennoza.viewerbase;

import android.content.DialogInterface;

/**
 * Handles OK on the expiry dialog. It returns requestCodeFirst to the caller, then finishes the
 * activity.
 */
class ExpiryClickListener implements DialogInterface.OnClickListener {
	final ExpiryRunnable owner;
	
	ExpiryClickListener(ExpiryRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int button) {
        owner.activity.setResult(TVIViewerActivity.requestCodeFirst);
        owner.activity.finish();
	}
}
