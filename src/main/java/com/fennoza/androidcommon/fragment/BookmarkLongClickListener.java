/*
 * A long press on a bookmark entry asks for deletion: it builds a confirmation text from the
 * entry's text and opens the delete dialog for that position. The list dialog is then dismissed
 * and cleared.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennoza.androidcommon.StringIds;

class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
	final BookmarksUpdateRunnable updater;
	final ListView list;

	BookmarkLongClickListener(final BookmarksUpdateRunnable updater, final ListView list) {
		this.updater = updater;
		this.list = list;
	}

	@Override
	public boolean onItemLongClick(AdapterView pParent, View pView, int pPosition, long pID) {
		String clickedText = list.getItemAtPosition(pPosition).toString();
		String displayText = updater.fragment.getString(StringIds.archive_confirm_delete_bookmark) + " " + clickedText + "?";
		ArchiveTimelineFragment.callShowDeleteDialog(updater.fragment, StringIds.archive_delete_bookmark, displayText, pPosition);
		updater.fragment.alertDialog.dismiss();
		updater.fragment.alertDialog = null;
		// Returning true consumes the long press, so the entry's tap handler does not also fire.
		return true;
	}
}
