/*
 * Click listener for the bookmarks control: asks callbacks.requestBookmarks for the list, and does
 * nothing when no callbacks are set.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

class BookmarksClickListener implements View.OnClickListener {

	final ArchiveTimelineFragment fragment;
	BookmarksClickListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.callbacks != null) {
			fragment.callbacks.requestBookmarks();
		}
	}
}
