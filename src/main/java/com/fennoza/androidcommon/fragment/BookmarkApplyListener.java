/*
 * Click listener that forwards a press to AddArchiveBookmarkFragment.submit; it keeps no state
 * beyond that fragment.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

class BookmarkApplyListener implements View.OnClickListener {

	final AddArchiveBookmarkFragment fragment;
	
	BookmarkApplyListener(AddArchiveBookmarkFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.submit();
	}
}
