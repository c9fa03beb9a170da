/*
 * Checks how the viewer trusts servers and handles refusals. It covers encrypted connects that ask
 * about the server's key, licence refusals of hello, account refusals, a viewer-timeout warning
 * and the expiry check. The @Before method starts the server with viewer_timeout rewritten. open()
 * stores a server entry and starts ViewerActivity the way the server list does, dialog() finds a
 * showing dialog by its title, and click() presses a button and runs the looper. close() tears
 * everything down between cases inside one test, so the next open starts with no dialog or
 * activity left over; stopAll also stops the server.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Encrypted connect and the server key checks, the server's refusals and the expiry check,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureConnectTest extends StandInTest {

	/**
	 * Read from the same property the server uses, so the stored entry and the intent both point
	 * at the running server.
	 */
	private final String host = System.getProperty("stubserver.address", "localhost");

	/**
	 * Overrides the base startServer and runs before every test, rewriting viewer_timeout in the
	 * server data.
	 */
	@Before
	public void startServer() throws Exception {
		// open_stream's viewer_timeout 31 s: one second over the viewer's 30 s limit
		super.startServer("viewer_timeout=\"0\"", "viewer_timeout=\"31\"");
	}

	@After
	public void stopAll() {
		// close() runs before the server stops, so the activity's pause is not left waiting on a
		// thread held by an open dialog.
		close();
		server.stop();
	}

	private void close() {
		// a licence dialog left open (failed test) holds the link's thread that onPause waits for
		AlertDialog licence = showing(text(com.fennoza.androidcommon.StringIds.licence_title));
		// The positive button releases the dialog's hold on the thread before the pause below.
		if (licence != null) click(licence, DialogInterface.BUTTON_POSITIVE);
		if (controller != null) {
			try {
				// Runs pause, stop and destroy in lifecycle order; a RuntimeException means the
				// activity had already finished.
				controller.pause().stop().destroy();
			} catch (RuntimeException ex) {
				// already finished
			}
			// Cleared so a later close or stopAll does not tear the same activity down twice.
			controller = null;
		}
		// Forgets every shown dialog, so a title lookup in the next case cannot find an old one.
		ShadowDialog.reset();
	}

	private static SharedPreferences servers() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
	}

	/** ViewerActivity as ServerListFragment.connectTo starts it for a stored server entry. */
	private ViewerActivity open(String user, String password, boolean encrypt) {
		// Fills slot 0 of the server list with the address, the user, an empty stored password and
		// the encryption flag; the password travels in the intent instead. commit writes
		// synchronously, so the activity sees the entry.
		servers().edit().putString("SERVER-server0", host).putString("SERVER-user0", user)
				.putString("SERVER-pass0", "").putBoolean("SERVER-encrypt0", encrypt).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
		intent.putExtra("server_addr", host);
		intent.putExtra("username", user);
		intent.putExtra("password", password);
		intent.putExtra("use_encryption", encrypt);
		// setup() takes the activity through create, start and resume, which starts its
		// connection.
		controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		return controller.get();
	}

	/** The showing dialog with the given title, or null. */
	private static AlertDialog showing(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Needs both isShowing and an exact title match, so a dismissed dialog with the same
			// title is passed over.
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Waits for a showing dialog with the given title and returns it. */
	private static AlertDialog dialog(int seconds, final String title) throws Exception {
		// On timeout, the error lists every AlertDialog title seen, marking those still showing,
		// so the failure tells which dialog appeared instead.
		if (!waitFor(seconds, () -> showing(title) != null)) {
			StringBuilder shown = new StringBuilder();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog) shown.append(shadowOf((AlertDialog) d).getTitle()).append(d.isShowing() ? "(showing) " : " ");
			}
			throw new AssertionError("no dialog " + title + "; shown: " + shown);
		}
		return showing(title);
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Runs the main looper so the button's handler, and anything it posts, takes effect before
		// the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** On 9301 a new server key asks the user; accepted, it is stored and the viewer lists and plays. */
	@Test
	public void encryptedConnectAcceptsNewKeyListsAndPlays() throws Exception {
		final ViewerActivity activity = open("admin", "admin", true);
		AlertDialog ask = dialog(20, text(StringIds.new_encrypt_title));
		// No hello may reach the server before the key is accepted.
		assertEquals(0, server.count("hello"));
		click(ask, DialogInterface.BUTTON_POSITIVE);

		assertTrue("stream list", waitFor(20, () -> listed(activity)));
		// Accepting the key stores the server id and key in slot 0.
		assertEquals("stub-video-server", servers().getString("SERVER-id0", null));
		assertNotNull(servers().getString("SERVER-key0", null));

		tap(activity, "Harbour");
		assertTrue("frames", waitFor(20, () -> ConnectionManager.decoder.getLastTimestamp() > 0));
		assertFalse(activity.isFinishing());
		final android.widget.ImageView lock = activity.viewerFragment.encryptedView;
		// Either padlock icon is accepted, compared by the drawable's resource id.
		assertTrue("padlock 128 or 256", waitFor(5, () -> lock.getVisibility() == View.VISIBLE && (shadowOf(lock.getDrawable()).getCreatedFromResId() == ViewerDrawableIds.ic_encrypted_128
				|| shadowOf(lock.getDrawable()).getCreatedFromResId() == ViewerDrawableIds.ic_encrypted_256)));
	}

	/** A refused key stops the viewer (902, no hello); a changed key warns the same way and, accepted, is stored. */
	@Test
	public void refusedKeyStopsChangedKeyWarns() throws Exception {
		ViewerActivity activity = open("admin", "admin", true);
		click(dialog(20, text(StringIds.new_encrypt_title)), DialogInterface.BUTTON_NEGATIVE);
		// The negative button finishes the activity at once, with result 902.
		assertTrue(activity.isFinishing());
		assertEquals(902, shadowOf(activity).getResultCode());
		// Pauses about two seconds so that a late hello would be counted.
		waitFor(2, () -> false);
		assertEquals(0, server.count("hello"));
		assertNull(servers().getString("SERVER-id0", null));
		// Closed before the next open, so only one ViewerActivity runs at a time.
		close();

		final ViewerActivity second = open("admin", "admin", true);
		click(dialog(20, text(StringIds.new_encrypt_title)), DialogInterface.BUTTON_POSITIVE);
		assertTrue("stream list", waitFor(20, () -> listed(second)));
		String firstKey = servers().getString("SERVER-key0", null);
		close();

		// The new key no longer matches the stored one, so the changed-key title appears instead
		// of the new-key title.
		server.changeServerKey();
		final ViewerActivity third = open("admin", "admin", true);
		click(dialog(20, text(StringIds.changed_encrypt_title)), DialogInterface.BUTTON_POSITIVE);
		assertTrue("stream list", waitFor(20, () -> listed(third)));
		assertNotEquals(firstKey, servers().getString("SERVER-key0", null));
	}

	/** Each licence refusal of hello shows LicenceChecker's dialog; OK closes the viewer (903). */
	@Test
	public void licenceRefusalsShowDialogAndClose() throws Exception {
		// Each row pairs the hello error the server returns with the message the licence dialog
		// must show.
		String[][] cases = { { "no_licence", text(com.fennoza.androidcommon.StringIds.licence_not_available) },
				{ "license_disabled", text(com.fennoza.androidcommon.StringIds.licence_disabled) },
				{ "grace_period_expired", text(com.fennoza.androidcommon.StringIds.licence_grace_expired) } };
		for (String[] c : cases) {
			server.setHelloError(c[0]);
			ViewerActivity activity = open("admin", "admin", false);
			AlertDialog d = dialog(15, text(com.fennoza.androidcommon.StringIds.licence_title));
			assertEquals(c[1], String.valueOf(shadowOf(d).getMessage()));
			// The viewer stays open while the dialog is up; only OK closes it.
			assertFalse(activity.isFinishing());
			// the link reconnects while the dialog is up (onControlLinkLost); that hello must pass, or its
			// own licence dialog would hold the link's thread that onPause joins
			server.setHelloError(null);
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertTrue(c[0], waitFor(5, () -> activity.isFinishing()));
			// Each licence refusal closes the viewer with result 903.
			assertEquals(903, shadowOf(activity).getResultCode());
			close();
		}
	}

	/** Accounts in use, disabled, inactive and locked show their dialogs and OK closes the viewer. */
	@Test
	public void accountRefusalsShowDialogAndClose() throws Exception {
		// Each user name is also its password and selects the server's account state; the dialog
		// message must begin with that name and a space.
		String[][] cases = { { "inuse", text(StringIds.account_in_use_title) },
				{ "disabled", text(StringIds.account_disabled_title) },
				{ "inactive", text(StringIds.account_inactive_title) },
				{ "locked", text(StringIds.account_locked_title) } };
		for (String[] c : cases) {
			ViewerActivity activity = open(c[0], c[0], false);
			AlertDialog d = dialog(15, c[1]);
			assertTrue(String.valueOf(shadowOf(d).getMessage()).startsWith(c[0] + " "));
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertTrue(c[0], activity.isFinishing());
			close();
		}
	}

	/** A stream with a viewer timeout over the viewer's limit shows the timeout dialog. */
	@Test
	public void viewerTimeoutShowsDialog() throws Exception {
		final ViewerActivity activity = open("admin", "admin", false);
		assertTrue("stream list", waitFor(15, () -> listed(activity)));
		tap(activity, "Harbour");
		AlertDialog d = dialog(20, text(StringIds.viewer_timeout_timeout));
		// Only the start of the message is checked against the will-timeout text.
		assertTrue(String.valueOf(shadowOf(d).getMessage()).startsWith(text(StringIds.viewer_timeout_stream_will_timeout)));
	}

	/** Past its expiryTime the launcher shows the expiry dialog and closes; a frame stamped past it closes the viewer (900). */
	@Test
	public void expiryClosesLauncherAndViewer() throws Exception {
		// Saves the static expiry so the finally block restores it; a changed static would
		// otherwise carry over into later tests in the same run.
		long kept = TVIViewerActivity.expiryTime;
		// Sets expiry to one day ago: 24 × 3600 × 1000 = 86,400,000 ms before now.
		TVIViewerActivity.expiryTime = System.currentTimeMillis() - 24 * 3600 * 1000L;
		try {
			TVIViewerActivity launcher = Robolectric.buildActivity(TVIViewerActivity.class).setup().get();
			// The expiry dialog is titled with the app name, and its neutral button finishes the
			// launcher.
			click(dialog(5, text(StringIds.app_name)), DialogInterface.BUTTON_NEUTRAL);
			assertTrue(launcher.isFinishing());
			// Reset so the viewer's lookup below cannot find the launcher's dialog.
			ShadowDialog.reset();

			final ViewerActivity activity = open("admin", "admin", false);
			assertTrue("stream list", waitFor(15, () -> listed(activity)));
			tap(activity, "Harbour");
			// A frame of the tapped stream is stamped past the expiry, so the same titled dialog
			// appears, and its neutral button closes the viewer with 900.
			click(dialog(20, text(StringIds.app_name)), DialogInterface.BUTTON_NEUTRAL);
			assertTrue(activity.isFinishing());
			assertEquals(900, shadowOf(activity).getResultCode());
		} finally {
			TVIViewerActivity.expiryTime = kept;
		}
	}
}
