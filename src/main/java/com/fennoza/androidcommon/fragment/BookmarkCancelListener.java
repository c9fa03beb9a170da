/*
 * Click listener that forwards a press to AddArchiveBookmarkFragment.cancelBookmark; it keeps no
 * state beyond that fragment.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

class BookmarkCancelListener implements View.OnClickListener {

	final AddArchiveBookmarkFragment fragment;
	
	BookmarkCancelListener(AddArchiveBookmarkFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.cancelBookmark();
	}
}
