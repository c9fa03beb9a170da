/*
 * Launches the launcher activity the way the system does. It checks that a splash dialog shows
 * first and gives way to the licence dialog once the main looper has run for three seconds. It
 * then renders the activity window and the dialog window into one PNG. save centres each later
 * view over the first and draws them in the order given, so the dialog ends up on top.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as Android does (application from the manifest, the launcher
 * activity), runs the main looper, and saves what the screen shows to screen.png in the build
 * directory.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launchShowsSplashThenEula() throws Exception {
		TVIViewerActivity activity = Robolectric.buildActivity(TVIViewerActivity.class).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());

		// Idling three seconds runs the splash's delayed work. The latest dialog must then be a
		// different dialog that is showing, with the splash dismissed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Dialog eula = ShadowDialog.getLatestDialog();
		assertNotSame(splash, eula);
		assertFalse(splash.isShowing());
		assertTrue(eula.isShowing());

		// The build.directory system property chooses the output folder; when it is unset, target
		// is used.
		save(new File(System.getProperty("build.directory", "target"), "screen.png"), activity.getWindow().getDecorView(), eula.getWindow().getDecorView());
	}

	/** Draws each view over the one before, full size, and writes a PNG. */
	static void save(File file, View... views) throws Exception {
		View base = views[0];
		// Each side is at least 1 because createBitmap rejects a zero size, which an activity that
		// was never laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View v : views) {
			canvas.save();
			// Centres each view on the base, so a 1080-wide base and an 800-wide dialog give an x
			// offset of 140; save and restore keep one view's shift from adding to the next.
			canvas.translate((base.getWidth() - v.getWidth()) / 2f, (base.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// Creates the folder first, since FileOutputStream cannot create missing parent
		// directories.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
