package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
 * The viewer's live jobs against the stand-in server: connect, the encoder list, live video and
 * audio: once from the launcher as a user starts it, then from ViewerActivity started with the launcher's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerLiveTest extends StandInTest {

	@Before
	public void startServer() throws Exception {
		super.startServer();
	}

	/** The stream list's row for the encoder, or null. */
	static MruItem row(ViewerActivity activity, String name) {
		MruListAdapter adapter = activity.streamListFragment.adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			MruItem item = (MruItem) adapter.getItem(i);
			if (item.getStreamName().equals(name)) return item;
		}
		return null;
	}

	/** As a user starts it: the launcher connects at once to its only server, the password prompt asks, the viewer lists the encoders. */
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
		assertTrue("stream list", waitFor(10, () -> listed(activity)));
		assertEquals(2, server.count("authenticate"));
	}

	/** Hello, authenticate, time; keep-alive on a quiet link; back says goodbye, each time. */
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
		// every leave says goodbye
		for (int i = 2; i <= 3; i++) {
			controller.stop().destroy();
			connectedWithList().onBackPressed();
			controller.pause();
			final int goodbyes = i;
			assertTrue("goodbye " + i, waitFor(5, () -> server.count("goodbye") == goodbyes));
		}
	}

	/** A wrong password shows the account error dialog. */
	@Test
	public void wrongPasswordShowsError() throws Exception {
		open("admin", "wrong");
		assertTrue(waitFor(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(text(StringIds.auth_fail), shadowMessage(ShadowDialog.getLatestDialog()));
	}

	private static String shadowMessage(Dialog d) {
		CharSequence m = org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage();
		return m == null ? null : m.toString();
	}

	/** A lost control link is reconnected (hello again) and the list requested again; the audio codecs stay. */
	@Test
	public void lostControlLinkReconnects() throws Exception {
		ViewerActivity activity = connectedWithList();
		int lists = server.count("stream_info");
		server.dropConnections();
		assertTrue("reconnect", waitFor(15, () -> server.count("hello") == 2 && server.count("stream_info") > lists));
		assertFalse("audio codecs", activity.connectionManager.getServerLink().getAudioCodecs().isEmpty());
	}

	/** Connected and not-connected encoders with their groups; publish events change the list. */
	@Test
	public void encoderListFollowsPublishEvents() throws Exception {
		final ViewerActivity activity = connectedWithList();
		assertTrue(row(activity, "Harbour").isAvailable());
		assertEquals("2 Mbits", row(activity, "Harbour").getBitRateText());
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

	/** The shown bit rate stays near what the stand-in sends (kbit/s) for a few seconds. */
	private static void assertRateNear(final ViewerActivity activity, int kbits) throws Exception {
		for (int i = 0; i < 3; i++) {
			waitFor(1, () -> false);
			String shown = activity.viewerFragment.bwText.getText().toString();
			assertTrue(shown, shown.matches("[0-9]+ kbit/s") && Math.abs(Integer.parseInt(shown.split(" ")[0]) - kbits) < kbits / 5);
		}
	}

	/** Live video over UDP: frames reach the decoder and the video shows with its bit rate; a stall and a kick show their notices. */
	@Test
	public void liveVideoOverUdpStallsAndIsKicked() throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, "Patrol-Van");
		assertTrue("frames", waitFor(15, () -> ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.viewerFragment.connStatusText.getVisibility() == View.GONE));
		assertFalse(activity.streamListVisible);
		// past the decoder's 3 s check: the bit rate shows, and no too-slow text or dialog
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue("bit rate", waitFor(10, () -> activity.viewerFragment.bwText.getText().toString().matches("[0-9.]+ [kM]bit/s")));
		// 12 strips of 64x48 RGB pictures with their records, five frames a second
		assertRateNear(activity, 380);
		assertNull(activity.viewerFragment.currentDialog);

		server.setStalled("Patrol-Van", true);
		assertTrue("stalled", waitFor(10, () -> activity.viewerFragment.bwText.getText().toString().startsWith("Stalled")));
		server.setStalled("Patrol-Van", false);

		server.kick("Patrol-Van");
		assertTrue("kicked", waitFor(10, () -> text(StringIds.video_kicked).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Live video over TCP: the server opens the stream on a TCP data channel (switch_stream). */
	@Test
	public void liveVideoOverTcp() throws Exception {
		final ViewerActivity activity = connectedWithList();
		server.setTransport("Harbour", "tcp");
		tap(activity, "Harbour");
		assertTrue("frames", waitFor(15, () -> server.count("switch_stream") == 1
				&& ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.viewerFragment.connStatusText.getVisibility() == View.GONE));
		// the pictures and 8 kHz 16-bit audio
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertRateNear(activity, 380 + 128);
	}

	/** A stream that is not ready (Yard) gives no video, says so, and is asked for again after 5 s. */
	@Test
	public void notReadyStreamIsAskedForAgain() throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, "Yard");
		assertTrue("asked again", waitFor(10, () -> server.count("get_stream") == 2));
		assertEquals(View.VISIBLE, activity.viewerFragment.connStatusText.getVisibility());
		assertEquals(text(StringIds.video_not_available), activity.viewerFragment.connStatusText.getText().toString());
	}

	/** With the volume on, the decoder's samples reach the audio player; off pauses it. */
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
