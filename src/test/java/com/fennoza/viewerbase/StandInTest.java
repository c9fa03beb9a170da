package com.fennoza.viewerbase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * What the viewer's job tests share: the stand-in server on a copy of its data, at the address
 * the stubserver.address setting gives, the viewer's controller, and bounded waits.
 */
abstract class StandInTest {

	protected StubServer server;
	protected File data;
	protected ActivityController<ViewerActivity> controller;

	/** Starts the stand-in on a copy of its data, with each (from, to) pair replaced. */
	protected void startServer(String... fromTo) throws Exception {
		data = File.createTempFile("server-data", ".xml");
		data.deleteOnExit();
		String xml = new String(Files.readAllBytes(new File("stubs/server/server-data.xml").toPath()), "UTF-8");
		for (int i = 0; i < fromTo.length; i += 2) xml = xml.replace(fromTo[i], fromTo[i + 1]);
		Files.write(data.toPath(), xml.getBytes("UTF-8"));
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
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) return true;
			Thread.sleep(50);
		}
		return condition.call();
	}
}
