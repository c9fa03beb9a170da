/*
 * Handles a tap on an hour. It sets selectedTime to that hour's start from baseTime, clears
 * lastTime and rebuilds the minute views. It then highlights the hour, requests that hour's
 * minutes from callbacks and shows the progress area.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

import com.fennoza.protocol.xml.data.TimeStamp;

class HourClickListener implements View.OnClickListener {

	final ArchiveTimelineFragment fragment;
	HourClickListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Check if we can select
		if (fragment.progressArea.isShown()) {
			return;
		}
		
		if (fragment.callbacks == null) {
			return;
		}
		
		// Decide what hour was selected
		int hour = v.getId() - 1;
		// Example: view id 3 is hour 2, so selectedTime = baseTime + 7,200,000 ms.
		fragment.selectedTime = fragment.baseTime + hour * 60 * 60 * 1000;
		fragment.lastTime = 0;
		
		// Update minutes
		fragment.rebuildMinutes();
		fragment.highlightHour(hour);
		
		// Fire off selection
		TimeStamp start = new TimeStamp(fragment.selectedTime);
		// End is start + 59 minutes, the start of the hour's last minute.
		TimeStamp end = new TimeStamp(start.toMillis() + 60 * 59 * 1000);
		if (fragment.callbacks != null) {
			fragment.callbacks.requestArchiveMinutes(start, end);
		}
		
		// Show progress bar
		fragment.setProgressVisible(true);
	}
}
