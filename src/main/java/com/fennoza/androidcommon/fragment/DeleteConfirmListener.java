/*
 * Confirm button of the delete dialog: passes the info of the bookmark at index to
 * callbacks.deleteBookmark, then dismisses the dialog. index must still be valid in bookmarks when
 * pressed.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ArchiveTimelineFragment fragment;
	final int index;

	DeleteConfirmListener(final ArchiveTimelineFragment fragment, final int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.callbacks != null) {
			fragment.callbacks.deleteBookmark(fragment.bookmarks.get(index).getInfo());
		}
		dialog.dismiss();
	}
}
