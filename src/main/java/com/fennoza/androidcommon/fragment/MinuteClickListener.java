package com.fennoza.androidcommon.fragment;

import android.view.View;

import com.fennoza.protocol.xml.data.TimeStamp;

class MinuteClickListener implements View.OnClickListener {

	final ArchiveTimelineFragment fragment;
	MinuteClickListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Check if we can select
		if (fragment.progressArea.isShown() || fragment.callbacks == null) {
			// No selection while a request is in progress or when there is no host to notify.
			return;
		}
		
		// Decide what minute was selected
		int minute = v.getId() - 1;
		// For example, id 16 gives minute 15, which is selectedTime + 900 000 ms.
		fragment.lastTime = fragment.selectedTime + minute * 60 * 1000;
		fragment.highlightMinute(minute);
		
		// Fire off selection
		TimeStamp time = new TimeStamp(fragment.lastTime);
		if(fragment.callbacks != null) {
			fragment.callbacks.onSeek(time);
		}
		
		// Show progress bar
		fragment.setProgressVisible(true);
		// Refresh the days
		fragment.refreshDays();
	}
}
