package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoza.protocol.xml.data.EncoderData;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer's live jobs against the stand-in server: connect (5), encoder list (7), live video (8)
 * and audio (9): once from the launcher as a user starts it, then from ViewerActivity started with the launcher's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerLiveTest extends StandInTest {

	@Before
	public void startServer() throws Exception {
		super.startServer();
	}

	/** ViewerActivity as the server list (or the password prompt's answer) starts it. */
	private ViewerActivity open(String user, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
		intent.putExtra("server_addr", server.getAddress());
		intent.putExtra("username", user);
		intent.putExtra("password", password);
		intent.putExtra("use_encryption", false);
		controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		return controller.get();
	}

	/** Runs the main looper until the condition holds, at most the given seconds. */

	/** The stream list's row for the encoder, or null. */
	static MruItem row(ViewerActivity activity, String name) {
		MruListAdapter adapter = activity.streamListFragment.adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			MruItem item = (MruItem) adapter.getItem(i);
			if (item.getStreamName().equals(name)) return item;
		}
		return null;
	}

	private ViewerActivity connectedWithList() throws Exception {
		final ViewerActivity activity = open("admin", "admin");
		assertTrue("stream list", waitFor(10, () -> activity.streamListFragment != null
				&& activity.streamListFragment.adapter != null && activity.streamListFragment.adapter.getCount() == 5));
		return activity;
	}

	/** Taps the encoder's row in the stream list, as a user does. */
	private void tap(ViewerActivity activity, String name) {
		ListView list = activity.streamListFragment.getListView();
		MruListAdapter adapter = activity.streamListFragment.adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MruItem) adapter.getItem(i)).getStreamName().equals(name)) {
				View rowView = adapter.getView(i, null, list);
				list.performItemClick(rowView, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String status(ViewerActivity activity) {
		TextView t = activity.viewerFragment.connStatusText;
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Job 5 as a user starts it: the launcher connects at once to its only server, the password prompt asks, the viewer lists the encoders. */
	@Test
	public void launcherServerListPasswordPromptConnects() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).putInt("eula_version", 1).commit();
		new ServerStore(app).saveServer(new ServerEntry2(server.getAddress(), null, "admin", "", false, false, null, null, -1));
		ActivityController<TVIViewerActivity> launcher = Robolectric.buildActivity(TVIViewerActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent ask = Shadows.shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(PasswordPromptActivity.class.getName(), ask.getComponent().getClassName());
		Activity prompt = Robolectric.buildActivity(PasswordPromptActivity.class, ask).setup().get();
		((EditText) prompt.findViewById(ViewerViewIds.passwordText)).setText("admin");
		prompt.findViewById(ViewerViewIds.button).performClick();
		Shadows.shadowOf(launcher.get()).receiveResult(ask, Activity.RESULT_OK, Shadows.shadowOf(prompt).getResultIntent());
		Intent viewer = Shadows.shadowOf(launcher.get()).getNextStartedActivity();
		launcher.pause().stop().destroy();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		controller = Robolectric.buildActivity(ViewerActivity.class, viewer).setup();
		final ViewerActivity activity = controller.get();
		assertTrue("stream list", waitFor(10, () -> activity.streamListFragment != null
				&& activity.streamListFragment.adapter != null && activity.streamListFragment.adapter.getCount() == 5));
		assertEquals(2, server.count("authenticate"));
	}

	/** Job 5: hello, authenticate, time; keep-alive on a quiet link; back says goodbye. */
	@Test
	public void connectsKeepsAliveAndSaysGoodbye() throws Exception {
		final ViewerActivity activity = connectedWithList();
		assertEquals(1, server.count("hello"));
		assertEquals(2, server.count("authenticate"));
		assertTrue(server.count("time") >= 1);
		assertTrue("keep_alive", waitFor(40, () -> server.count("keep_alive") > 0));

		activity.onBackPressed();
		controller.pause();
		assertTrue("goodbye", waitFor(5, () -> server.count("goodbye") == 1));
		assertTrue(activity.isFinishing());
	}

	/** A wrong password, and an account the server refuses, each show their dialog. */
	@Test
	public void refusedLoginsShowErrors() throws Exception {
		ViewerActivity activity = open("admin", "wrong");
		assertTrue(waitFor(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(text(StringIds.auth_fail), shadowMessage(ShadowDialog.getLatestDialog()));
		controller.pause().stop().destroy();
		controller = null;
		ShadowDialog.reset();

		activity = open("locked", "locked");
		assertTrue(waitFor(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertNotNull(shadowMessage(ShadowDialog.getLatestDialog()));
	}

	private static String shadowMessage(Dialog d) {
		CharSequence m = org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage();
		return m == null ? null : m.toString();
	}

	/** A lost control link is reconnected (hello again) and the list requested again. */
	@Test
	public void lostControlLinkReconnects() throws Exception {
		connectedWithList();
		int lists = server.count("stream_info");
		server.dropConnections();
		assertTrue("reconnect", waitFor(15, () -> server.count("hello") == 2 && server.count("stream_info") > lists));
	}

	/** Job 7: connected and not-connected encoders with their groups; publish events change the list. */
	@Test
	public void encoderListFollowsPublishEvents() throws Exception {
		final ViewerActivity activity = connectedWithList();
		assertTrue(row(activity, "Harbour").isAvailable());
		assertFalse(row(activity, "Warehouse").isAvailable());
		EncoderData van = null;
		for (Object o : activity.connectionManager.getEncoders()) {
			if (((EncoderData) o).name.equals("Patrol-Van")) van = (EncoderData) o;
		}
		assertEquals("Mobile,Port", van.groups);

		server.unpublish("Harbour");
		assertTrue("unpublish", waitFor(10, () -> row(activity, "Harbour") != null && !row(activity, "Harbour").isAvailable()));
		server.publish("Warehouse");
		assertTrue("publish", waitFor(10, () -> row(activity, "Warehouse") != null && row(activity, "Warehouse").isAvailable()));
		server.updatePublish("Patrol-Van", "51.6000,-0.2000");
		assertTrue("update_publish", waitFor(10, () -> {
			for (Object o : activity.connectionManager.getEncoders()) {
				if (((EncoderData) o).name.equals("Patrol-Van")) return "51.6000,-0.2000".equals(((EncoderData) o).location);
			}
			return false;
		}));
	}

	/** Job 8 over UDP: frames reach the decoder and the video shows; a stall and a kick show their notices. */
	@Test
	public void liveVideoOverUdpStallsAndIsKicked() throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, "Patrol-Van");
		assertTrue("frames", waitFor(15, () -> ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.viewerFragment.connStatusText.getVisibility() == View.GONE));
		assertFalse(activity.streamListVisible);

		server.setStalled("Patrol-Van", true);
		assertTrue("stalled", waitFor(10, () -> activity.viewerFragment.bwText.getText().toString().startsWith("Stalled")));
		server.setStalled("Patrol-Van", false);

		server.kick("Patrol-Van");
		assertTrue("kicked", waitFor(10, () -> text(StringIds.video_kicked).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Job 8 over TCP: the server opens the stream on a TCP data channel (switch_stream). */
	@Test
	public void liveVideoOverTcp() throws Exception {
		final ViewerActivity activity = connectedWithList();
		server.setTransport("Harbour", "tcp");
		tap(activity, "Harbour");
		assertTrue("frames", waitFor(15, () -> server.count("switch_stream") == 1
				&& ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.viewerFragment.connStatusText.getVisibility() == View.GONE));
	}

	/** Stream errors: in use (Gate) stays at opening video with no frames; not ready (Yard) and unknown show video-not-available. */
	@Test
	public void streamErrorsShowTheirMessages() throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, "Gate");
		assertTrue("in use", waitFor(10, () -> server.count("get_stream") == 1
				&& text(StringIds.opening_video).equals(status(activity))));
		waitFor(2, () -> false);
		assertEquals(0, ConnectionManager.decoder.getLastTimestamp());
		activity.onBackPressed();

		tap(activity, "Yard");
		assertTrue("not ready", waitFor(10, () -> text(StringIds.video_not_available).equals(status(activity))));
		activity.onBackPressed();

		server.setStreamError("Harbour", "unknown_stream");
		tap(activity, "Harbour");
		assertTrue("unknown", waitFor(10, () -> text(StringIds.video_not_available).equals(status(activity))));
	}

	/** Job 9: with the volume on, the decoder's samples reach the audio player; off pauses it. */
	@Test
	public void audioOnAndOff() throws Exception {
		final ViewerActivity activity = connectedWithList();
		final AtomicInteger bytes = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
		tap(activity, "Harbour");
		assertTrue("frames", waitFor(15, () -> ConnectionManager.decoder.getLastTimestamp() > 0));
		View volume = activity.viewerFragment.getView().findViewById(R.id.volume_button);
		if (!activity.viewerFragment.isVolumeOn()) volume.performClick();
		assertTrue("audio", waitFor(10, () -> bytes.get() > 0));

		volume.performClick();
		assertFalse(activity.viewerFragment.isVolumeOn());
		assertTrue(activity.audioController.isPaused());
	}
}
