/*
 * Shared base for the viewer's tests. It starts a StubServer on a temporary copy of
 * stubs/server/server-data.xml with text replacements, builds ViewerActivity from an intent like
 * the server list's, polls conditions while running Robolectric's main looper, and finds
 * stream-list rows and overlay views. startServer must run before open or connectedWithList,
 * because both read server.getAddress(). controller keeps the activity so that stopAll can tear it
 * down after each test, before the server stops.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * What the viewer's job tests share: the stand-in server on a copy of its data, at the address
 * the stubserver.address setting gives, the viewer as the server list starts it, taps on its
 * stream list, and bounded waits.
 */
abstract class StandInTest {

	protected StubServer server;
	protected File data;
	protected ActivityController<ViewerActivity> controller;

	/** Starts the stand-in on a copy of its data, with each (from, to) pair replaced. */
	protected void startServer(String... fromTo) throws Exception {
		// A fresh temporary file per start, deleted when the JVM exits.
		data = File.createTempFile("server-data", ".xml");
		data.deleteOnExit();
		String xml = new String(Files.readAllBytes(new File("stubs/server/server-data.xml").toPath()), "UTF-8");
		// Arguments must come in from/to pairs, applied in order; an odd count reaches past the
		// end of fromTo and throws.
		for (int i = 0; i < fromTo.length; i += 2) xml = xml.replace(fromTo[i], fromTo[i + 1]);
		Files.write(data.toPath(), xml.getBytes("UTF-8"));
		// start() returns the running server, which the tests keep for its counts and controls.
		server = new StubServer(data, System.getProperty("stubserver.address", "localhost")).start();
	}

	@After
	public void stopAll() {
		if (controller != null) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ex) {
				// already finished
			}
		}
		if (server != null) server.stop();
	}

	/** Runs the main looper until the condition holds or the time is up. */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline: for example, 15 seconds gives now + 15,000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper by 100 ms to run what falls due, checks the condition, then
			// sleeps 50 ms so the link's threads can progress.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) return true;
			Thread.sleep(50);
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// counts; a condition that is always false makes waitFor a timed pause.
		return condition.call();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** ViewerActivity as the server list starts it for the stand-in (plain connection). */
	protected ViewerActivity open(String user, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
		intent.putExtra("server_addr", server.getAddress());
		intent.putExtra("username", user);
		intent.putExtra("password", password);
		intent.putExtra("use_encryption", false);
		controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		return controller.get();
	}

	/** The stream list shows the stand-in's five encoders. */
	static boolean listed(ViewerActivity activity) {
		// Null checks come first because the fragment and its adapter appear only once the list
		// arrives; the list needs exactly 5 rows.
		return activity.streamListFragment != null && activity.streamListFragment.adapter != null
				&& activity.streamListFragment.adapter.getCount() == 5;
	}

	/** The viewer connected as admin, with its stream list. */
	protected ViewerActivity connectedWithList() throws Exception {
		final ViewerActivity activity = open("admin", "admin");
		assertTrue("stream list", waitFor(15, () -> listed(activity)));
		return activity;
	}

	/** Taps the encoder's row in the stream list, as a user does. */
	static void tap(ViewerActivity activity, String name) {
		ListView list = activity.streamListFragment.getListView();
		MruListAdapter adapter = activity.streamListFragment.adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MruItem) adapter.getItem(i)).getStreamName().equals(name)) {
				// Passes a freshly built row view to performItemClick, which calls the list's item
				// click listener as a tap would.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		// Fails the test when no row has that stream name.
		throw new AssertionError("no row " + name);
	}

	/** A view of the viewer's overlay (its buttons). */
	static View view(ViewerActivity activity, int id) {
		// Looked up under the fragment's root view rather than the activity's.
		return activity.viewerFragment.getView().findViewById(id);
	}
}
