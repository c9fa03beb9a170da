/*
 * Drives three settings flows: stream configuration, deep sleep, and the forced password change at
 * login. menu finds an encoder's row among the visible rows of the stream list, long-presses it
 * and picks an item by its label text. Each open helper then waits until the fragment, found by
 * its tag, shows the values the server sent. Fragments are looked up by tag every time, because
 * closing removes them, and a null result means the screen is closed. Saved values are checked by
 * reading back what the server stored, through server.config.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoza.protocol.xml.data.DeepSleep;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stream config, deep sleep config and the forced password change against the stand-in server,
 * from the stream list's menu and the login.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends StandInTest {

	/** Long-presses the encoder's row in the stream list and picks the menu item with the given label. */
	private void menu(ViewerActivity activity, String encoder, int label) throws Exception {
		ListView list = activity.streamListFragment.getListView();
		MruListAdapter adapter = activity.streamListFragment.adapter;
		ShadowLooper.idleMainLooper();
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child views cover only the visible rows, so the child index is offset by
			// getFirstVisiblePosition to reach the adapter item. The last match wins, and an
			// encoder scrolled out of view is never found.
			if (((MruItem) adapter.getItem(list.getFirstVisiblePosition() + i)).getStreamName().equals(encoder)) row = list.getChildAt(i);
		}
		// A missing row fails here before performLongClick is reached, and the long click must
		// also be handled.
		assertTrue("row " + encoder, row != null && row.performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(text(label))) {
				// Clicks a fresh view from the adapter with the item's own position and id, the
				// way a tap on that entry would.
				items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + text(label));
	}

	private static StreamConfigFragment streamConfig(ViewerActivity activity) {
		return (StreamConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("stream_config_fragment");
	}

	/** Opens Harbour's configuration from its menu and waits until its profile is shown. */
	private StreamConfigFragment openStreamConfig(final ViewerActivity activity, final int maxKbps) throws Exception {
		menu(activity, "Harbour", R.string.configure);
		// The bitrate bar moves in 5 kbps steps, so a progress of 400 means 2000 kbps. A null
		// progressDialog shows the load has finished.
		assertTrue("profile shown", waitFor(10, () -> streamConfig(activity) != null && streamConfig(activity).maxBitrateBar != null
				&& streamConfig(activity).maxBitrateBar.getProgress() * 5 == maxKbps && streamConfig(activity).progressDialog == null));
		return streamConfig(activity);
	}

	/** Get_settings and get_profiles fill the screen; a change is saved with configure_profiles, kept, and shown when loaded again. */
	@Test
	public void streamConfigLoadSaveReload() throws Exception {
		startServer();
		final ViewerActivity activity = connectedWithList();
		StreamConfigFragment config = openStreamConfig(activity, 2000);
		// A progress of 40 means 200 kbps.
		assertEquals(40, config.minBitrateBar.getProgress());
		assertEquals("25 fps", config.frameRateSpinner.getSelectedItem().toString());
		assertTrue(config.titleView.getText().toString().startsWith("Harbour Configuration"));

		// A progress of 300 means 1500 kbps, stored as max_bandwidth 1500000 in bits per second.
		config.maxBitrateBar.setProgress(300);
		// A frame step of 2 halves the frame rate, so 25 fps becomes the 12.5 fps shown after the
		// reload.
		config.frameRateSpinner.setSelection(config.indexOfFrameRate(2));
		ShadowLooper.idleMainLooper();
		config.getView().findViewById(R.id.config_apply).performClick();
		// Exactly two configure_profiles requests must have been sent by the time the progress
		// dialog closes.
		assertTrue("saved", waitFor(10, () -> server.count("configure_profiles") == 2 && streamConfig(activity).progressDialog == null));
		Map<String, String> kept = server.config.profile("Harbour");
		assertEquals("1500000", kept.get("max_bandwidth"));
		assertEquals("2", kept.get("frame_step"));

		config.getView().findViewById(R.id.config_cancel).performClick();
		ShadowLooper.idleMainLooper();
		// Cancel removes the fragment, so the tag lookup returns null.
		assertNull(streamConfig(activity));

		// Reopening must load the saved 1500 kbps back from the server.
		config = openStreamConfig(activity, 1500);
		assertEquals("12.5 fps", config.frameRateSpinner.getSelectedItem().toString());
	}

	/** A refused save shows config_profiles_failed; a refused load closes the screen with get_settings_failed. */
	@Test
	public void streamConfigFailures() throws Exception {
		startServer();
		final ViewerActivity activity = connectedWithList();
		StreamConfigFragment config = openStreamConfig(activity, 2000);
		// Makes the server refuse the next configure_profiles with not_supported; afterwards the
		// stored bandwidth must still be 2000000.
		server.config.fail("configure_profiles", "not_supported");
		config.maxBitrateBar.setProgress(300);
		config.getView().findViewById(R.id.config_apply).performClick();
		assertTrue("save failed", waitFor(10, () -> streamConfig(activity).alertDialog != null && streamConfig(activity).alertDialog.isShowing()));
		assertEquals(text(R.string.config_profiles_failed),
				((TextView) streamConfig(activity).alertDialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("2000000", server.config.profile("Harbour").get("max_bandwidth"));
		streamConfig(activity).alertDialog.dismiss();
		config.getView().findViewById(R.id.config_cancel).performClick();
		ShadowLooper.idleMainLooper();

		server.config.fail("get_settings", "not_supported");
		menu(activity, "Harbour", R.string.configure);
		// A refused load must leave no config fragment, and a dialog must be showing
		// get_settings_failed.
		assertTrue("load failed", waitFor(10, () -> streamConfig(activity) == null && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
				&& text(R.string.get_settings_failed).equals(((TextView) ShadowDialog.getLatestDialog()
						.findViewById(android.R.id.message)).getText().toString())));
	}

	private static DeepSleepConfigFragment deepSleep(ViewerActivity activity) {
		return (DeepSleepConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("deep_sleep_fragment");
	}

	/** Opens Harbour's deep sleep dialog from its menu and waits for its current setting. */
	private DeepSleepConfigFragment openDeepSleep(final ViewerActivity activity, final String shown) throws Exception {
		// Takes the count first, so the poll below can tell when the new request has arrived.
		int asked = server.count("get_encoder_settings");
		menu(activity, "Harbour", R.string.configure_deep_sleep);
		// the stand-in answers before the main looper runs again, as a server that answers at once
		for (int i = 0; i < 100 && server.count("get_encoder_settings") == asked; i++) Thread.sleep(20);
		// The loop above polls up to 100 times at 20 ms intervals, about 2 s, for the request;
		// this extra 200 ms gives the answer time before the looper-based wait.
		Thread.sleep(200);
		assertTrue("setting shown: " + shown, waitFor(10, () -> deepSleep(activity) != null && deepSleep(activity).getView() != null
				&& ((TextView) deepSleep(activity).getView().findViewById(ViewerViewIds.sleep_info)).getText().toString().startsWith(shown)));
		return deepSleep(activity);
	}

	/** Applies the dialog and waits until it is closed after the stand-in's answer. */
	private void apply(final ViewerActivity activity, DeepSleepConfigFragment dialog, int count) throws Exception {
		dialog.getView().findViewById(ViewerViewIds.buttonApply).performClick();
		// Requires the total set_encoder_settings count to equal count exactly, and the dialog to
		// be gone by tag.
		assertTrue("applied", waitFor(10, () -> server.count("set_encoder_settings") == count && deepSleep(activity) == null));
	}

	/** Get_encoder_settings shows the setting; sleep for a time, wake on alarms only, disable are saved with set_encoder_settings and kept. */
	@Test
	public void deepSleepSetAndKept() throws Exception {
		startServer();
		final ViewerActivity activity = connectedWithList();
		DeepSleepConfigFragment dialog = openDeepSleep(activity, "Current Setting: Sleep Disabled");

		// sleep for 1 day 2 hours 5 minutes
		dialog.getView().findViewById(ViewerViewIds.radioEnable).performClick();
		((RadioButton) dialog.getView().findViewById(ViewerViewIds.radioEnable)).setChecked(true);
		((Spinner) dialog.getView().findViewById(ViewerViewIds.spinnerDays)).setSelection(1);
		((Spinner) dialog.getView().findViewById(ViewerViewIds.spinnerHours)).setSelection(2);
		((Spinner) dialog.getView().findViewById(ViewerViewIds.spinnerMins)).setSelection(5);
		long before = System.currentTimeMillis();
		apply(activity, dialog, 1);
		long until = sleepTime();
		// 1 day, 2 hours and 5 minutes make 86400000 + 7200000 + 300000 = 93900000 ms. The stored
		// wake time must fall between the time before apply plus that and the time now plus that.
		assertTrue(until >= before + 93900000L && until <= System.currentTimeMillis() + 93900000L);
		dialog = openDeepSleep(activity, "Current Setting: Sleeping for 1 days, 2 hours, ");

		// only wake on alarms
		((RadioButton) dialog.getView().findViewById(ViewerViewIds.radioEnableAlways)).setChecked(true);
		apply(activity, dialog, 2);
		// Waking on alarms only is stored as Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, sleepTime());
		dialog = openDeepSleep(activity, "Current Setting: Only wake on alarms");

		// disable
		((RadioButton) dialog.getView().findViewById(ViewerViewIds.radioDisable)).setChecked(true);
		apply(activity, dialog, 3);
		// Disabling reads back as -200, the same value as no setting at all.
		assertEquals(-200L, sleepTime());
		openDeepSleep(activity, "Current Setting: Sleep Disabled");
	}

	/** The DeepSleep time the stand-in keeps for Harbour (-200 when none). */
	private long sleepTime() throws Exception {
		DeepSleep d = new DeepSleep();
		String xml = server.config.deepSleep("Harbour");
		// Parses only non-empty XML; otherwise the value from a fresh DeepSleep is returned.
		if (xml.length() > 0) d.parseXml(new com.fennoza.protocol.xml.XmlParser().parseFragment(xml));
		return d.getTime();
	}

	private static PasswordUpdateDialog passwordDialog(ViewerActivity activity) {
		return (PasswordUpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("password_update_fragment");
	}

	private static void enter(PasswordUpdateDialog dialog, String password, String confirm) {
		((EditText) dialog.getView().findViewById(ViewerViewIds.new_password)).setText(password);
		((EditText) dialog.getView().findViewById(ViewerViewIds.confirm_new_password)).setText(confirm);
		// Fills both fields before applying; any refusal text appears in the validationfail view.
		dialog.getView().findViewById(ViewerViewIds.buttonApply).performClick();
	}

	private static String failure(PasswordUpdateDialog dialog) {
		return ((TextView) dialog.getView().findViewById(ViewerViewIds.validationfail)).getText().toString();
	}

	/** The forced password change and its rules: the reset reason and rules are shown, each rule refuses, a good password is sent, the viewer goes on and stores it. */
	@Test
	public void passwordChangeRulesAndStore() throws Exception {
		startServer();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TVIViewerServerList", 0);
		// Puts the server and the password renew into slot 0 of the saved server list, so the same
		// key can be checked after the change.
		prefs.edit().putString("SERVER-server0", server.getAddress()).putString("SERVER-pass0", "renew").commit();
		final ViewerActivity activity = open("renew", "renew");
		assertTrue("asked", waitFor(10, () -> passwordDialog(activity) != null && passwordDialog(activity).getView() != null));
		PasswordUpdateDialog dialog = passwordDialog(activity);
		assertEquals(text(StringIds.update_password_reason_expired),
				((TextView) dialog.getView().findViewById(ViewerViewIds.password_update_reason)).getText().toString());
		assertEquals("Password must be at least 8 characters, contain a number and contain an upper case character.",
				((TextView) dialog.getView().findViewById(ViewerViewIds.password_requirements)).getText().toString());

		enter(dialog, "Secret123", "Secret124");
		// Each refused password replaces the failure text. Mismatch, length, number and upper case
		// are tried one at a time, with the other rules satisfied.
		assertEquals(text(StringIds.update_password_passwords_dont_match), failure(dialog));
		enter(dialog, "Secre1", "Secre1");
		assertEquals(text(StringIds.update_password_password_not_long_enough), failure(dialog));
		enter(dialog, "Secretpass", "Secretpass");
		assertEquals(text(StringIds.update_password_password_requries_number), failure(dialog));
		enter(dialog, "secret123", "secret123");
		assertEquals(text(StringIds.update_password_password_requries_uppercase), failure(dialog));
		// Still exactly two authenticate requests, so none of the refused passwords was sent.
		assertEquals(1 + 1, server.count("authenticate"));

		enter(dialog, "Secret123", "Secret123");
		assertTrue("goes on", waitFor(10, () -> passwordDialog(activity) == null && listed(activity)));
		// After success, the new password replaces the old one under the same key.
		assertEquals("Secret123", prefs.getString("SERVER-pass0", null));

		// opened again with the new password, the viewer asks nothing
		controller.pause().stop().destroy();
		final ViewerActivity again = open("renew", "Secret123");
		assertTrue("listed", waitFor(10, () -> listed(again)));
		assertNull(passwordDialog(again));
	}

	/** Cancel only closes the dialog: nothing is sent and the password stays. */
	@Test
	public void passwordChangeCancelled() throws Exception {
		startServer();
		final ViewerActivity activity = open("renew", "renew");
		assertTrue("asked", waitFor(10, () -> passwordDialog(activity) != null && passwordDialog(activity).getView() != null));
		passwordDialog(activity).getView().findViewById(ViewerViewIds.buttonCancel).performClick();
		assertTrue("closed", waitFor(5, () -> passwordDialog(activity) == null));
		waitFor(1, () -> false);
		// After the one-waitFor pause, still only two authenticate requests, so cancelling sent
		// nothing.
		assertEquals(2, server.count("authenticate"));

		// opened again, the viewer asks again
		controller.pause().stop().destroy();
		final ViewerActivity again = open("renew", "renew");
		assertTrue("asked again", waitFor(10, () -> passwordDialog(again) != null));
	}
}
