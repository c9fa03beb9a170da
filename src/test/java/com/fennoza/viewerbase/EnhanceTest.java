/*
 * Drives a ViewerActivity through the enhance and snapshot features against a server started by
 * the inherited startServer, checking both the requests the server records and the activity's
 * visible state. watchHarbour connects and waits until every frame the server holds has been
 * decoded, while a daemon thread from drawFrames plays the GL thread by calling the renderers'
 * draw methods every 20 ms. Actions that can make the activity wait on eventLock for a save are
 * bracketed by saveWatchdog, which forces that wait open after 20 seconds and records it in a
 * flag, so a missing save fails the test instead of hanging it. stopAll tears down the controller,
 * the drawing thread and the server after each test.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Enhance and snapshots on a live stream against the stand-in server:
 * the -hires channel, capture/store/enhance_frame tiles, JPEG snapshots and their sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceTest extends StandInTest {

	/**
	 * Loop flag for the drawing thread; volatile so that thread sees the reset done in stopAll,
	 * which ends its loop within one 20 ms sleep.
	 */
	private volatile boolean drawing;

	@After
	public void stopAll() {
		// A one-element array lets the watchdog lambda report back; true afterwards means pause
		// sat in a save wait until the watchdog woke it.
		boolean[] woken = new boolean[1];
		if (controller != null) {
			// Armed before pausing because pause may block on eventLock waiting for a save; the
			// watchdog releases that wait after 20 seconds.
			Thread watchdog = saveWatchdog(controller.get(), woken);
			try {
				// Pause, stop and destroy run in lifecycle order; when the activity is already
				// finished this throws, and that is ignored.
				controller.pause().stop().destroy();
			} catch (RuntimeException ex) {
				// already finished
			}
			// Interrupting ends the watchdog's sleep, so it returns without touching the activity
			// when teardown completed in time.
			watchdog.interrupt();
		}
		drawing = false;
		if (server != null) server.stop();
		// Checked last so the drawing loop and the server are stopped even when the wait had to be
		// forced open.
		assertTrue("pause waited for a save that never came", !woken[0]);
	}

	/** Connects as the server list does, taps Harbour in the stream list, waits for its video. */
	private ViewerActivity watchHarbour() throws Exception {
		// snapshots go to external storage, as on a device with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ViewerActivity activity = open("admin", "admin");
		drawFrames(activity);
		// Polls up to 15 seconds for the list before tapping, because tap looks the row up by its
		// name.
		assertTrue("stream list", waitFor(15, () -> listed(activity)));
		tap(activity, "Harbour");
		// the stand-in holds 8 frames, all of which the decoder got (the stream's first may be missed)
		assertTrue("video", waitFor(15, () -> {
			// Reread on every poll: the server's held frame ids must number 8 and the decoder must
			// have all 8 of them.
			List<Long> held = server.enhance.getFrames("Harbour");
			return held.size() == 8 && ConnectionManager.decoder.getAvailableFrames(held).size() == 8;
		}));
		return activity;
	}

	/**
	 * No GL thread runs under Robolectric: this one draws the renderers' frames, as the GL thread would.
	 */
	private void drawFrames(final ViewerActivity activity) {
		// Set before the thread starts so its first loop test passes.
		drawing = true;
		Thread t = new Thread(() -> {
			EnhancedFragment last = null;
			while (drawing) {
				// Compared by reference, so onSurfaceChanged runs once for each enhanced fragment
				// instance that appears, not on every pass.
				if (activity.enhancedFragment != null && activity.enhancedFragment != last) {
					last = activity.enhancedFragment;
					// the surface's size, as the GL thread reports it once the surface exists
					last.videoRenderer.onSurfaceChanged(null, 640, 360);
				}
				try {
					// Draw calls made before a renderer is ready throw RuntimeException; they are
					// dropped and retried on the next 20 ms pass.
					if (last != null) last.videoRenderer.onDrawFrame(null);
				} catch (RuntimeException ex) {
					// not set up yet
				}
				try {
					// The live video renderer is drawn on every pass too, whether or not the
					// enhanced view is open.
					if (activity.videoFragment != null && activity.videoFragment.renderer != null) activity.videoFragment.renderer.onDrawFrame(null);
				} catch (RuntimeException ex) {
					// not set up yet
				}
				try {
					// Roughly 50 passes a second; an interrupt ends the thread.
					Thread.sleep(20);
				} catch (InterruptedException ex) {
					return;
				}
			}
		});
		// Daemon, so a loop left running by a failed test never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Pausing waits for the drawing thread's save without a time limit; should no save report
	 * within the bound, this wakes the wait so the JVM goes on and the test fails.
	 */
	private static Thread saveWatchdog(final ViewerActivity activity, final boolean[] woken) {
		// Sleeps 20 seconds; the caller interrupts it once the guarded action returns, which ends
		// it without side effects.
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException ex) {
				return;
			}
			// Holds eventLock so setting eventReady and calling notifyAll follow the same locking
			// as the wait being released.
			synchronized (activity.eventLock) {
				// Set before the wake so the caller can tell the wait was forced open rather than
				// ended by a real save.
				woken[0] = true;
				activity.eventReady = true;
				activity.eventLock.notifyAll();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Keeps every recorded request containing the text "<" plus name, so requests("store_frame")
	 * counts the store_frame requests sent so far.
	 */
	private List<String> requests(String name) {
		List<String> list = new ArrayList<String>();
		for (String r : server.enhance.getRequests()) {
			if (r.contains("<" + name)) list.add(r);
		}
		return list;
	}

	private static long field(String xml, String name) {
		// Finds the first <name>digits</name> element, allowing a leading minus sign: for
		// "<idx>42</idx>" and "idx" it returns 42; a missing or non-numeric element gives -999.
		Matcher m = Pattern.compile("<" + name + ">(-?\\d+)</" + name + ">").matcher(xml);
		return m.find() ? Long.parseLong(m.group(1)) : -999;
	}

	/** Opens the enhanced view with the hi-res button and waits until the chosen frame is stored. */
	private EnhancedFragment enhance(final ViewerActivity activity) throws Exception {
		// Checked before the click so a disabled button fails here with its own message rather
		// than as a later timeout.
		assertTrue("enhance enabled", view(activity, R.id.hi_res_button).isEnabled());
		view(activity, R.id.hi_res_button).performClick();
		assertTrue("enhanced view", waitFor(5, () -> activity.enhancedFragment != null));
		// The channel is awaited alone first, then together with the fragment and the connected
		// toast, so each kind of failure gives a distinct message.
		assertTrue("enhance channel", waitFor(10, () -> activity.connectionManager.hasEnhanceStream()));
		assertTrue("enhance connected", waitFor(10, () -> activity.enhancedFragment != null
				&& activity.connectionManager.hasEnhanceStream()
				&& ShadowToast.showedToast(text(StringIds.enhance_connected))));
		// Exactly one store_frame: opening the view stores its frame once.
		assertTrue("stored", waitFor(5, () -> requests("store_frame").size() == 1));
		return activity.enhancedFragment;
	}

	/** Hi-res opens Harbour-hires, the frame is captured, stored, a selection enhanced in tiles and shown; closing releases it and the live session stays. */
	@Test
	public void enhanceSelectionAndClose() throws Exception {
		// Harbour with GPS and one enabled camera input
		startServer("audio=\"true\"", "audio=\"true\" gps=\"true\"", "<input enabled=\"true\" id=\"1\"", "<input enabled=\"false\" id=\"1\"");
		final ViewerActivity activity = watchHarbour();
		assertTrue("map", waitFor(5, () -> view(activity, R.id.map_button).getVisibility() == View.VISIBLE));
		// The visibility of these three buttons is recorded before enhancing and compared again
		// after closing.
		final int[] buttons = {R.id.config_button, R.id.map_button, R.id.switch_input_button};
		final int[] before = new int[buttons.length];
		for (int i = 0; i < buttons.length; i++) before[i] = view(activity, buttons[i]).getVisibility();
		final EnhancedFragment ef = enhance(activity);
		// One capture_frame precedes the store; the stored idx must equal the fragment's frame and
		// be one of the server's held frames.
		assertEquals(1, requests("capture_frame").size());
		long frame = field(requests("store_frame").get(0), "idx");
		assertEquals(ef.getFrameId(), frame);
		assertTrue(server.enhance.getFrames("Harbour").contains(frame));

		// the enhance selection menu: two-point selection, then a selection on the picture
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(ViewerViewIds.twopoint)));
		// Rect takes left, top, right, bottom, so this is a 100 by 60 selection at the picture's
		// top-left corner, sent as one or more enhance_frame tiles.
		ef.enqueueSelection(new Rect(0, 0, 100, 60));
		assertTrue("tiles", waitFor(10, () -> requests("enhance_frame").size() >= 1));
		assertTrue("hi-res picture", waitFor(10, () -> activity.getDecoder().getHiResJpeg(frame) != null));
		// frame - 1 was never enhanced, showing the decoder keeps hi-res pictures per frame id.
		assertNull("no picture for a frame not enhanced", activity.getDecoder().getHiResJpeg(frame - 1));

		// A second hi-res click closes the view; it is guarded like a pause, since closing may
		// also wait on eventLock.
		boolean[] woken = new boolean[1];
		Thread watchdog = saveWatchdog(activity, woken);
		view(activity, R.id.hi_res_button).performClick();
		assertTrue("released", waitFor(10, () -> requests("release_enhance").size() == 1
				&& !activity.connectionManager.hasEnhanceStream()));
		watchdog.interrupt();
		assertTrue("closing waited for a save that never came", !woken[0]);
		// enhanceResult stays null: closing the view saves no enhanced picture.
		assertNull("closing saves no picture", activity.enhanceResult);
		assertEquals("the viewer's buttons are back", View.VISIBLE, view(activity, R.id.leftbuttons).getVisibility());
		// Settings, Map (with the next GPS position) and Input as before the enhanced view
		assertTrue("buttons as before", waitFor(5, () -> {
			for (int i = 0; i < buttons.length; i++) {
				if (view(activity, buttons[i]).getVisibility() != before[i]) return false;
			}
			return true;
		}));
		assertTrue(activity.connectionManager.isControlConnected());
		// The last decoded timestamp is sampled, then must grow within 5 seconds, proving live
		// decoding resumed.
		final long ts = ConnectionManager.decoder.getLastTimestamp();
		assertTrue("live goes on", waitFor(5, () -> ConnectionManager.decoder.getLastTimestamp() > ts));
	}

	/** The captured frames show in the filmstrip; picking one stores and shows that frame. */
	@Test
	public void filmstripShowsFramesAndPicks() throws Exception {
		startServer();
		final ViewerActivity activity = watchHarbour();
		final EnhancedFragment ef = enhance(activity);
		// The filmstrip is found by its fragment tag and its Gallery by a view id from the shared
		// ViewIds.
		final android.support.v4.app.Fragment film = activity.getSupportFragmentManager().findFragmentByTag("filmstrip_fragment");
		final android.widget.Gallery gallery = (android.widget.Gallery) film.getView().findViewById(com.fennoza.androidcommon.ViewIds.filmstrip_container);
		assertTrue("thumbnails", waitFor(5, () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() >= 1));
		// The newest thumbnail is the frame the view opened on; item 0 is the one picked below.
		assertEquals(ef.getFrameId(), gallery.getAdapter().getItem(gallery.getAdapter().getCount() - 1));
		final long picked = (Long) gallery.getAdapter().getItem(0);
		// a frame's thumbnail is its enhanced picture: enhance a selection first
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(ViewerViewIds.twopoint)));
		ef.enqueueSelection(new Rect(0, 0, 100, 60));
		// Waits for item 0's hi-res picture, which its thumbnail needs before it is clicked.
		assertTrue("thumbnail", waitFor(10, () -> activity.getDecoder().getHiResJpeg(picked) != null));
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// Picking makes a second store_frame, and both its idx and the fragment's frame id become
		// the picked frame.
		assertTrue("picked stored", waitFor(5, () -> requests("store_frame").size() == 2));
		assertEquals(picked, field(requests("store_frame").get(1), "idx"));
		assertEquals(picked, ef.getFrameId());
	}

	/** The photo button saves the shown frame as a JPEG in Pictures/<app name>; a long press shares it with ACTION_SEND. */
	@Test
	public void snapshotSavedAndShared() throws Exception {
		startServer();
		final ViewerActivity activity = watchHarbour();
		// Expected folder: Pictures/ plus the app name under the external storage marked mounted
		// in watchHarbour.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + text(StringIds.app_name));
		// Exceptions that escape background threads are collected instead of ending the run;
		// copy-on-write because other threads add while the test reads.
		final List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		// Kept so the default handler can be put back at the end.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> uncaught.add(ex));

		boolean[] woken = new boolean[1];
		// performClick returns only once the save is reported, which is why the folder can be read
		// right after.
		Thread watchdog = saveWatchdog(activity, woken);
		view(activity, R.id.photo_button).performClick();
		watchdog.interrupt();
		assertTrue("the save never came", !woken[0]);
		File[] saved = dir.listFiles();
		assertNotNull(saved);
		assertEquals(1, saved.length);
		java.awt.image.BufferedImage jpeg = javax.imageio.ImageIO.read(saved[0]);
		assertNotNull("a JPEG", jpeg);
		// ImageIO decoding proves a real JPEG, and its width must match the last decoded frame.
		assertEquals("the frame's width", ConnectionManager.decoder.m_last_frame.width, jpeg.getWidth());

		watchdog = saveWatchdog(activity, woken);
		// A long press saves again and then starts an ACTION_SEND intent whose EXTRA_STREAM Uri
		// names the saved file.
		view(activity, R.id.photo_button).performLongClick();
		watchdog.interrupt();
		assertTrue("the save never came", !woken[0]);
		Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
		assertNotNull("share", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(uri.getPath()).isFile());

		// storage not mounted: nothing is saved or shared, and the viewer goes on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// File count taken before the unmounted long press; it must stay the same.
		int files = dir.listFiles().length;
		watchdog = saveWatchdog(activity, woken);
		view(activity, R.id.photo_button).performLongClick();
		watchdog.interrupt();
		assertTrue("the save never came", !woken[0]);
		// No share intent follows when nothing was saved.
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		assertEquals(files, dir.listFiles().length);
		// each picture is handed to the media scanner, whose thread goes on
		waitFor(1, () -> !uncaught.isEmpty());
		// Restored before the assert so a failure does not leave the collecting handler installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertTrue("uncaught " + uncaught, uncaught.isEmpty());
	}
}
