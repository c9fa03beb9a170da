/*
 * Quit handler for the library-load failure dialog, which finishes the activity behind it.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class QuitClickListener implements DialogInterface.OnClickListener {
	final LibraryLoadFailedRunnable owner;
	
	QuitClickListener(LibraryLoadFailedRunnable owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int button) {
    	owner.owner.finish();
    }
}
