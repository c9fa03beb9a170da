/*
 * Handles a tap on a day. It resets the hour and minute selection to that day's start, rebuilds
 * the hour and minute views and highlights the day. It then requests that day's hour range from
 * callbacks and shows the progress area. Taps are ignored while the progress area is shown.
 */
package com.fennoza.androidcommon.fragment;

import android.view.View;

import com.fennoza.protocol.xml.data.TimeStamp;

class DayClickListener implements View.OnClickListener  {

	final ArchiveTimelineFragment fragment;
	DayClickListener(final ArchiveTimelineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Check if we can select
		if (fragment.progressArea.isShown() || fragment.callbacks == null) {
			return;
		}
		
		// View ids are 1-based day indexes, so id 1 selects hourStamps[0] and stamps[0].
		int day = v.getId() - 1;
		
		// The chosen time stamp to start the new hour requests
		fragment.nextStamp = fragment.hourStamps.get(day);
		fragment.selectedStamp = fragment.stamps.get(day);
		fragment.baseTime = fragment.nextStamp.toMillis();
		fragment.selectedTime = 0;
		fragment.lastTime = 0;
		
		// Update hour texts
		fragment.rebuildHours();
		fragment.rebuildMinutes();
		ArchiveTimelineFragment.callHighlightDay(fragment, day);
		
		// Perform the request
		TimeStamp start = new TimeStamp(fragment.baseTime);
		int hours = ArchiveTimelineFragment.callCountHoursInDay(fragment, start);
		// End is the last millisecond of the last hour: with hours = 24 it is start + 23 h + 59
		// min + 59 s + 999 ms.
		TimeStamp end = new TimeStamp(start.toMillis()+(((hours-1) * 60 * 60 * 1000))+60*59*1000+59*1000+999);
		if(fragment.callbacks != null) {
			fragment.callbacks.requestArchiveHours(start, end);
		}
		
		// Show progress bar
		fragment.setProgressVisible(true);
	}
}
