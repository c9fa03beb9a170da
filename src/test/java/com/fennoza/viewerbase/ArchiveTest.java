/*
 * Exercises the archive timeline, playback and bookmarks. watch connects, taps a stream and waits
 * for both video timestamps and the encoder's time zone, since days, hours and captions are drawn
 * in that zone. openTimeline clicks the archive button, the first day and hour button 11, and
 * waits after each step for the server's list_archive answers to fill the next row. Button ids
 * within a row are index plus one. Positions come from the activity's archivePosition in
 * milliseconds, so minute n of the first hour is FIRST + (n - 1) * 60000. server.count tells how
 * many times each command was sent.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoza.androidcommon.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The archive against the stand-in server: Harbour's recorded minutes (2024/3/1
 * 02:00-02:04 and 03:30-03:31, 2024/3/3 02:10-02:12 UTC) shown in its encoder's zone (China
 * Standard Time, UTC+8), playback and its controls, bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends StandInTest {

	/** 2024/3/1 02:00 UTC = 10:00 in the encoder's zone. */
	private static final long FIRST = 1709258400000L;

	/** Connects as the server list does, taps the stream in the stream list, waits for its video. */
	private ViewerActivity watch(final String stream) throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, stream);
		// A decoder timestamp above 0 shows video has arrived, and a non-null zone id is needed
		// because the timeline labels depend on it.
		assertTrue("video", waitFor(15, () -> ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.connectionManager.getServerLink().getEncoderTimezoneID() != null));
		return activity;
	}

	private static ViewGroup row(ViewerActivity activity, int id) {
		return (ViewGroup) activity.archiveTimelineFragment.getView().findViewById(id);
	}

	/** Ids (index + 1) of the enabled buttons of a row. */
	private static List<Integer> enabled(ViewGroup row) {
		// Collects child ids instead of indexes; since buttons are numbered index plus one, id 11
		// is the hour shown as 10am.
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).isEnabled()) ids.add(row.getChildAt(i).getId());
		}
		return ids;
	}

	/** The archive button, then the first day, hour 10 (local) and a minute of it. */
	private void openTimeline(final ViewerActivity activity) throws Exception {
		// Records the list_archive count; the wait below expects exactly three more requests and a
		// hidden progress area, so the minute row is complete.
		final int lists = server.count("list_archive");
		view(activity, R.id.archive_button).performClick();
		assertTrue("days", waitFor(10, () -> row(activity, ViewIds.archive_days).getChildCount() > 0));
		row(activity, ViewIds.archive_days).findViewById(1).performClick();
		assertTrue("hours", waitFor(10, () -> enabled(row(activity, ViewIds.archive_hours)).size() > 0));
		// Hour 11 is 10am local, the first hour that holds recordings.
		row(activity, ViewIds.archive_hours).findViewById(11).performClick();
		assertTrue("minutes", waitFor(10, () -> server.count("list_archive") == lists + 3 && !activity.archiveTimelineFragment
				.getView().findViewById(ViewIds.archiveprogressarea).isShown()));
	}

	private static long position(ViewerActivity activity) {
		return activity.archivePosition;
	}

	/** Days and the hours of a day from list_archive, in the encoder's time zone; an hour's 60 minute buttons. */
	@Test
	public void timelineDaysHoursMinutes() throws Exception {
		startServer();
		final ViewerActivity activity = watch("Harbour");
		openTimeline(activity);
		ViewGroup days = row(activity, ViewIds.archive_days);
		// Recordings on 1 and 3 March give exactly two day buttons.
		assertEquals(2, days.getChildCount());
		// Removes the period that some formats put after the short weekday, so the label matches
		// either way.
		assertEquals("Fri\n1 Mar\n2024", ((Button) days.findViewById(1)).getText().toString().replace("Fri.", "Fri"));
		// 02:00-02:04 and 03:30-03:31 UTC are 10am and 11am at UTC+8
		ViewGroup hours = row(activity, ViewIds.archive_hours);
		assertEquals(24, hours.getChildCount());
		// Hours with recordings are enabled: 02:00 UTC plus 8 hours is 10:00, so id 11; 03:30 UTC
		// is 11:30, so id 12.
		assertEquals(List.of(11, 12), enabled(hours));
		assertEquals("10am", ((Button) hours.findViewById(11)).getText().toString());
		ViewGroup minutes = row(activity, ViewIds.archive_minutes);
		assertEquals(60, minutes.getChildCount());
		assertEquals("10:00", ((Button) minutes.findViewById(1)).getText().toString());
	}

	/** A minute starts playback; pause, play, fast forward, rewind, skip ±30 s; the lock is kept; stop releases. */
	@Test
	public void playbackControls() throws Exception {
		startServer();
		final ViewerActivity activity = watch("Harbour");
		openTimeline(activity);
		// Minute button 3 is 10:02, which is FIRST + 2 * 60000 = FIRST + 120000, as the wait below
		// expects.
		row(activity, ViewIds.archive_minutes).findViewById(3).performClick();
		assertTrue("playing from 10:02", waitFor(10, () -> activity.archivePlaying && position(activity) >= FIRST + 120000));
		assertEquals(1, server.count("start_archive_playback"));
		assertTrue("timestamp", waitFor(5, () -> ((TextView) activity.findViewById(ViewerViewIds.archive_timestamp_tv))
				.getText().toString().contains("10:02:")));
		// a tap on the video shows the playback controls
		activity.onReady();
		// Idling lets the controls appear before they are looked up.
		ShadowLooper.idleMainLooper();
		View controls = activity.findViewById(ViewIds.archive_playback_controls);
		controls.findViewById(ViewIds.archive_pause).performClick();
		// A waitFor whose condition never holds serves as a pause of its full timeout; here it
		// lets the pause take effect, and the next one proves the position stayed put.
		waitFor(1, () -> false);
		long paused = position(activity);
		waitFor(1, () -> false);
		assertEquals(paused, position(activity));
		controls.findViewById(ViewIds.archive_play).performClick();
		assertTrue("plays", waitFor(3, () -> position(activity) > paused));
		controls.findViewById(ViewIds.archive_fast_forward).performClick();
		waitFor(1, () -> false);
		long a = position(activity);
		waitFor(1, () -> false);
		// Fast forward must move the position by at least 1600 ms across one such pause.
		assertTrue("fast", position(activity) - a >= 1600);
		controls.findViewById(ViewIds.archive_rewind).performClick();
		waitFor(1, () -> false);
		long b = position(activity);
		// Rewind is checked only for direction: the position must drop below where it stood.
		assertTrue("back", waitFor(2, () -> position(activity) < b));
		long c = position(activity);
		controls.findViewById(ViewIds.archive_skip_forward).performClick();
		// Skips are checked against 29000 ms instead of 30000, leaving a second of slack for how
		// the position is reported.
		assertTrue("+30 s", waitFor(3, () -> position(activity) >= c + 29000));
		long d = position(activity);
		controls.findViewById(ViewIds.archive_skip_back).performClick();
		assertTrue("-30 s", waitFor(3, () -> position(activity) <= d - 29000));
		// The long wait requires at least one lock_resource to be sent while playback goes on.
		assertTrue("lock kept", waitFor(35, () -> server.count("lock_resource") > 0));
		// back stops the playback (and leaves the stream)
		activity.onBackPressed();
		// Exactly one stop must be sent; a second one would also fail this check.
		assertTrue("stopped", waitFor(5, () -> server.count("stop_archive_playback") == 1));
	}

	/** A bookmark at the current position with a name; listed, jumped to, deleted after the confirmation. */
	@Test
	public void bookmarks() throws Exception {
		startServer();
		final ViewerActivity activity = watch("Harbour");
		openTimeline(activity);
		// Minute button 2 is 10:01, which is FIRST + 60000.
		row(activity, ViewIds.archive_minutes).findViewById(2).performClick();
		assertTrue("playing", waitFor(10, () -> activity.archivePlaying && position(activity) >= FIRST + 60000));
		view(activity, R.id.archive_bookmark_button).performClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog add = ShadowDialog.getLatestDialog();
		// Read after the dialog opens, so this is the position the bookmark records and the later
		// jump must reach.
		long at = position(activity);
		// the position in the encoder's zone: 02:01 UTC is 10:01 at UTC+8
		String caption = ((TextView) add.findViewById(ViewIds.archive_bookmark_caption)).getText().toString();
		// The caption gives the time and the date in the encoder's zone, ending with its UTC
		// offset.
		assertTrue(caption, caption.startsWith("Set archive bookmark at 10:01:") && caption.endsWith("Fri 1 Mar 2024 (UTC+08:00)"));
		((EditText) add.findViewById(ViewIds.archive_bookmark_title)).setText("Boat");
		add.findViewById(ViewIds.buttonApply).performClick();
		assertTrue("added", waitFor(5, () -> server.count("add_archive_bookmark") == 1));

		view(activity, R.id.archive_button).performClick();
		ShadowLooper.idleMainLooper();
		activity.archiveTimelineFragment.getView().findViewById(ViewIds.archive_bookmarks_btn).performClick();
		// The list dialog may be built after the click, so the wait also requires its list view to
		// exist and hold one entry.
		assertTrue("listed", waitFor(5, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 1));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Boat", list.getListView().getItemAtPosition(0).toString());
		int seeks = server.count("set_archive_playback_pos");
		list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
		// Choosing the entry must send exactly one seek.
		assertTrue("jumped", waitFor(5, () -> server.count("set_archive_playback_pos") == seeks + 1));
		// to the bookmark's time, kept to the second
		assertTrue("at the bookmark", waitFor(5, () -> Math.abs(position(activity) - at / 1000 * 1000) < 1000));

		activity.archiveTimelineFragment.getView().findViewById(ViewIds.archive_bookmarks_btn).performClick();
		// Waits for a new dialog and not the earlier list, with its list view built.
		assertTrue("listed again", waitFor(5, () -> ShadowDialog.getLatestDialog() != list
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = again.getListView();
		// Calls the long-click listener directly with a null view; the listener must open the
		// confirmation as the latest dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("deleted", waitFor(5, () -> server.count("delete_archive_bookmark") == 1));
		activity.archiveTimelineFragment.getView().findViewById(ViewIds.archive_bookmarks_btn).performClick();
		// Opening bookmarks after the deletion must produce a dialog other than the confirmation
		// and the previous list.
		assertTrue("none left", waitFor(5, () -> ShadowDialog.getLatestDialog() != confirm
				&& ShadowDialog.getLatestDialog() != again));
	}

	/**
	 * Rules: an empty archive shows the server's answer; closing the timeline while it loads releases
	 * the archive; archive video on a stream without archive permission is not shown as archive footage.
	 */
	@Test
	public void emptyArchiveReleaseAndNoPermission() throws Exception {
		// Starts the server with changed configuration so that, as the checks below show,
		// Harbour's archive comes back empty and Patrol-Van carries view_archive false along with
		// its time zone.
		startServer("      <archive minutes=\"5\" start=\"2024/3/1-2:00\"/>\n      <archive minutes=\"2\" start=\"2024/3/1-3:30\"/>\n"
				+ "      <archive minutes=\"3\" start=\"2024/3/3-2:10\"/>\n", "",
				"name=\"Patrol-Van\" view_archive=\"false\"", "name=\"Patrol-Van\" timezone_id=\"China Standard Time\" view_archive=\"false\"");
		ViewerActivity activity = watch("Harbour");
		view(activity, R.id.archive_button).performClick();
		assertTrue("empty", waitFor(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		// The dialog shows the server's answer text as it came.
		assertEquals("archive_empty", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// Closing while the archive is loading must send exactly one release_resource and one
		// stop_archive_playback.
		activity.archiveTimelineFragment.getView().findViewById(ViewIds.archive_close_btn).performClick();
		assertTrue("released", waitFor(5, () -> server.count("release_resource") == 1 && server.count("stop_archive_playback") == 1));
		waitFor(1, () -> false); // the stop's answer reaches this viewer before it closes
		// Tears down the first activity through the inherited controller before watch opens a
		// second one.
		controller.pause().stop().destroy();

		final ViewerActivity van = watch("Patrol-Van");
		openTimeline(van);
		row(van, ViewIds.archive_minutes).findViewById(1).performClick();
		assertTrue("started", waitFor(10, () -> van.archivePlaying));
		final View footage = van.findViewById(ViewerViewIds.archive_footage_tv);
		// assertFalse on waitFor requires the footage label to stay hidden for the whole wait, not
		// just at one moment.
		assertFalse("no permission: no archive footage shown", waitFor(3, () -> footage.getVisibility() == View.VISIBLE));
	}
}
