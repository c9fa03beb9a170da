/*
 * Close button listener: reports the timeline closed to callbacks with the fragment's loading
 * value; with no callbacks set, the click does nothing.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final ArchiveTimelineFragment fragment;
	CloseClickListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.callbacks != null) {
			fragment.callbacks.onArchiveTimelineClosed(fragment.loading);
		}
	}
}
