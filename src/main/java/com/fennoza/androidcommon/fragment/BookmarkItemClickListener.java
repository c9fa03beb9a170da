/*
 * Handles a tap on an entry in the bookmark list dialog built by BookmarksUpdateRunnable. An entry
 * marked unavailable opens the delete dialog for that index. Any other entry becomes a TimeStamp
 * passed to onBookmarkSelected, and the list dialog is dismissed and cleared.
 */
package com.fennoza.androidcommon.fragment;

import android.content.DialogInterface;

import com.fennoza.androidcommon.StringIds;
import com.fennoza.protocol.xml.data.TimeStamp;

class BookmarkItemClickListener implements DialogInterface.OnClickListener {
	final BookmarksUpdateRunnable updater;

	BookmarkItemClickListener(final BookmarksUpdateRunnable updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String clickedText = updater.fragment.alertDialog.getListView().getItemAtPosition(which).toString();
		// The suffix must match the one BookmarksUpdateRunnable appends; "Gate (unavailable)"
		// becomes "Gate " plus the localized message.
		if(clickedText != null && clickedText.contains(" (unavailable)")) {
			String displayText = clickedText.substring(0, clickedText.indexOf(" (unavailable)"));
			displayText += " " + updater.fragment.getString(StringIds.archive_bookmark_unavailable_message);
			ArchiveTimelineFragment.callShowDeleteDialog(updater.fragment, StringIds.archive_bookmark_unavailable, displayText, which);
		} else {
			// which indexes bookmarks directly because the list entries were built in bookmarks
			// order.
			TimeStamp timeStamp = new TimeStamp(updater.fragment.bookmarks.get(which).getInfo().getTime());
			if(updater.fragment.callbacks != null) {
				updater.fragment.callbacks.onBookmarkSelected(timeStamp);
			}
			updater.fragment.alertDialog.dismiss();
			updater.fragment.alertDialog = null;
		}
	}
}
