/*
 * Shows the fragment's bookmarks in a dialog. With none, it shows an info dialog with an OK
 * button. Otherwise it shows a list of names, and bookmarks older than the first entry of stamps
 * get an " (unavailable)" suffix. Taps go to BookmarkItemClickListener and long presses to
 * BookmarkLongClickListener, which reach the fragment through this instance.
 */
package com.fennoza.androidcommon.fragment;

import android.app.AlertDialog;
import android.widget.ListView;

import com.fennoza.androidcommon.StringIds;
import com.fennoza.protocol.domain.ArchiveBookmarkInfo;

class BookmarksUpdateRunnable implements Runnable {

	final ArchiveTimelineFragment fragment;
	
	BookmarksUpdateRunnable(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if(fragment.bookmarks.size() < 1) {
			// This dialog is local and not stored in alertDialog, so the list click handlers never
			// touch it.
			AlertDialog infoDialog  = new AlertDialog.Builder(fragment.getActivity()).create();
			infoDialog.setTitle(StringIds.archive_no_bookmarks_title);
			infoDialog.setMessage(fragment.getString(StringIds.archive_no_bookmarks_message));
			infoDialog.setCancelable(false);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(StringIds.ok), new NoBookmarksOkListener(this));
			infoDialog.show();
			return;
		}

		// stamps must not be empty. Bookmarks whose getTime falls before stamps[0] are marked as
		// unavailable.
		long lowestTimestamp = fragment.stamps.get(0).toMillis();
		String[] vals = new String[fragment.bookmarks.size()];
		for(int i=0; i<fragment.bookmarks.size(); i++) {
			ArchiveBookmarkInfo info = fragment.bookmarks.get(i).getInfo();
			vals[i] = info.getName();
			// Example: if stamps[0] is 1000 ms and a bookmark's time is 900, its entry reads "name
			// (unavailable)".
			if(info.getTime() < lowestTimestamp) {
				vals[i] += " (unavailable)";
			}
		}

		fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity())
		.setTitle(StringIds.archive_select_bookmark)
		.setItems(vals, new BookmarkItemClickListener(this)).create();

		// The long-click listener goes on the ListView after create() and before show(); setItems
		// only wires taps.
		ListView list = fragment.alertDialog.getListView();
		list.setOnItemLongClickListener(new BookmarkLongClickListener(this, list));
		fragment.alertDialog.show();
	}

}
