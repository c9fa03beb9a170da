/*
 * OK button of the no-bookmarks info dialog; it only cancels the dialog and leaves the fragment's
 * state and alertDialog untouched.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class NoBookmarksOkListener implements DialogInterface.OnClickListener {
	final BookmarksUpdateRunnable updater;
	NoBookmarksOkListener(final BookmarksUpdateRunnable updater) {
		this.updater = updater;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
