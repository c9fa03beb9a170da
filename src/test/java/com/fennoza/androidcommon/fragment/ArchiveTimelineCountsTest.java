package com.fennoza.androidcommon.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennoza.androidcommon.DisplayUtils;
import com.fennoza.androidcommon.TimeZones;
import com.fennoza.androidcommon.ViewIds;
import com.fennoza.protocol.xml.data.TimeStamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The archive timeline's rows: one day button per local date, one hour button per real hour of
 * the day (23 or 25 on a clock change), 60 minute buttons for a selected hour, and markers
 * enabling only the hours and minutes that hold footage.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTimelineCountsTest {

	private static final String ZULU = "Military Time Zone Zulu";
	private static final long HOUR = 60L * 60 * 1000;

	/** The timeline with just the three rows it fills, instead of the archivetimeline layout. */
	public static class RowsOnlyFragment extends ArchiveTimelineFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout root = new LinearLayout(getActivity());
			int[] ids = { ViewIds.archive_days, ViewIds.archive_hours, ViewIds.archive_minutes };
			for (int id : ids) {
				RelativeLayout row = new RelativeLayout(getActivity());
				row.setId(id);
				root.addView(row);
			}
			return root;
		}
	}

	private FragmentActivity activity;
	private ArchiveTimelineFragment fragment;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new RowsOnlyFragment();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment, "timeline").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		fragment.setTimeZoneId(ZULU);
	}

	private ViewGroup row(int id) {
		return (ViewGroup) fragment.getView().findViewById(id);
	}

	private static TimeStamp utc(int year, int month, int day, int hour) {
		TimeStamp t = new TimeStamp(0);
		t.year = year;
		t.month = month;
		t.day = day;
		t.hour = hour;
		return new TimeStamp(t.toMillis());
	}

	@Test
	public void oneDayButtonPerDateAndAGapBeforeAMissingDay() {
		List stamps = new ArrayList(Arrays.asList(utc(2024, 3, 1, 10), utc(2024, 3, 1, 15),
				utc(2024, 3, 2, 8), utc(2024, 3, 5, 12)));

		fragment.showTimeStamps(stamps);

		ViewGroup days = row(ViewIds.archive_days);
		assertEquals(3, days.getChildCount());
		// The 2nd day is followed by a missing day, so its button gets the 40 dp right margin.
		int gap = DisplayUtils.dpToPx(activity, 40.0F);
		assertEquals(0, ((RelativeLayout.LayoutParams) days.findViewById(1).getLayoutParams()).rightMargin);
		assertEquals(gap, ((RelativeLayout.LayoutParams) days.findViewById(2).getLayoutParams()).rightMargin);
	}

	@Test
	public void hourAndMinuteRowsAndTheirMarkers() {
		fragment.baseTime = utc(2024, 3, 1, 0).toMillis();
		fragment.rebuildHours();
		ViewGroup hours = row(ViewIds.archive_hours);
		assertEquals(24, hours.getChildCount());

		Map days = new HashMap();
		TimeStamp range3 = new TimeStamp();
		range3.parseHourRange("3:");
		TimeStamp range11 = new TimeStamp();
		range11.parseHourRange("11:20-59");
		days.put(utc(2024, 3, 1, 0), Arrays.asList(range3, range11));
		fragment.showMarkers(days);
		assertEquals(Arrays.asList(3, 11), enabled(hours));

		fragment.selectedTime = 0;
		fragment.rebuildMinutes();
		ViewGroup minutes = row(ViewIds.archive_minutes);
		assertEquals(0, minutes.getChildCount());

		fragment.selectedTime = fragment.baseTime + 13 * HOUR;
		fragment.rebuildMinutes();
		assertEquals(60, minutes.getChildCount());
		assertEquals("1:00", ((Button) minutes.findViewById(1)).getText().toString());
		assertEquals("1:59", ((Button) minutes.findViewById(60)).getText().toString());

		Map hourMarkers = new HashMap();
		hourMarkers.put(utc(2024, 3, 1, 13), Arrays.asList(5, 17));
		fragment.showMinuteMarkers(hourMarkers);
		assertEquals(Arrays.asList(5, 17), enabled(minutes));
	}

	@Test
	public void clockChangeDaysHave23And25Hours() throws Exception {
		// tz_map.xml's name for Europe/London, which moves its clocks by one hour
		fragment.setTimeZoneId("GMT Standard Time");
		TimeZone zone = TimeZone.getTimeZone(TimeZones.getZoneId(activity, "GMT Standard Time"));
		assertEquals("Europe/London", zone.getID());

		long springDay = dayStart(zone, true);
		assertEquals(23, ArchiveTimelineFragment.callCountHoursInDay(fragment, new TimeStamp(springDay)));
		long autumnDay = dayStart(zone, false);
		assertEquals(25, ArchiveTimelineFragment.callCountHoursInDay(fragment, new TimeStamp(autumnDay)));
		assertEquals(24, ArchiveTimelineFragment.callCountHoursInDay(fragment, new TimeStamp(springDay - 24 * HOUR)));

		fragment.baseTime = autumnDay;
		fragment.rebuildHours();
		assertEquals(25, row(ViewIds.archive_hours).getChildCount());

		// an Olson ID, which tz_map.xml does not list as a name, is the zone itself
		fragment.setTimeZoneId("Europe/London");
		assertEquals(25, ArchiveTimelineFragment.callCountHoursInDay(fragment, new TimeStamp(autumnDay)));
	}

	/** Ids of the enabled buttons, as 0-based positions. */
	private static List<Integer> enabled(ViewGroup row) {
		List<Integer> res = new ArrayList<Integer>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).isEnabled()) {
				res.add(row.getChildAt(i).getId() - 1);
			}
		}
		return res;
	}

	/**
	 * Midnight (zone time, as the timeline's day stamps hold it) of the first day in 2024 whose
	 * next 24 hours enter (spring) or leave (autumn) daylight saving time.
	 */
	private static long dayStart(TimeZone zone, boolean spring) {
		long start = utc(2024, 1, 1, 0).toMillis();
		for (long t = start; t < start + 366 * 24 * HOUR; t += 24 * HOUR) {
			long midnight = t - zone.getOffset(t);
			boolean before = zone.inDaylightTime(new java.util.Date(midnight));
			boolean after = zone.inDaylightTime(new java.util.Date(midnight + 24 * HOUR));
			if (before != after && after == spring) {
				return midnight;
			}
		}
		throw new AssertionError("no clock change in 2024");
	}
}
