/*
 * Tests the launcher flow of TVIViewerActivity under Robolectric: the EULA dialog, importing an
 * ini file from external storage, the server list with its add, edit, preferred and delete
 * actions, the server form's input checks and the password prompt. All state lives in the app's
 * SharedPreferences files, which helpers write directly and tests read back. Each launch builds a
 * fresh activity and idles the main looper so the splash finishes. No other activity runs by
 * itself: a test reads the launcher's next started intent, builds that activity from it, drives
 * its views and hands its result back with receiveResult.
 */
package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher jobs from TVIViewerActivity as the app starts: EULA, the config file import, the
 * server list and the password prompt. Connecting is checked by the intent that starts ViewerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * A fresh folder per test, used as external storage by the config-file test.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Server address from the stubserver.address system property, localhost when unset; these
	 * tests only store it and compare it in intents.
	 */
	private final String host = System.getProperty("stubserver.address", "localhost");

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void acceptEula() {
		// Marks version 1 as accepted so the launcher goes past the EULA dialog.
		prefs("eula").edit().putBoolean("eula_accepted", true).putInt("eula_version", 1).commit();
	}

	/** Starts the launcher and lets the splash time out. */
	private static ActivityController<TVIViewerActivity> launch() {
		ActivityController<TVIViewerActivity> c = Robolectric.buildActivity(TVIViewerActivity.class).setup();
		// Advances the main looper's clock three seconds so the splash delay runs out and the next
		// launcher step starts.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return c;
	}

	private static ServerListFragment list(Activity a) {
		return (ServerListFragment) ((TVIViewerActivity) a).getSupportFragmentManager()
				.findFragmentByTag("server_list_fragment");
	}

	private static void storeServer(int slot, String server, String user, String pass) {
		// Slots are key suffixes: slot 3 writes SERVER-server3, SERVER-user3, SERVER-pass3 and
		// SERVER-encrypt3, always with encryption on.
		prefs("TVIViewerServerList").edit().putString("SERVER-server" + slot, server)
				.putString("SERVER-user" + slot, user).putString("SERVER-pass" + slot, pass)
				.putBoolean("SERVER-encrypt" + slot, true).commit();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs work posted by the button so its effects are visible when this returns.
		ShadowLooper.idleMainLooper();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Fills the server form and presses OK; returns the form activity. */
	private static Activity saveServer(Intent form, String server, String user) {
		// setup takes the form through create, start and resume before its fields are filled.
		Activity edit = Robolectric.buildActivity(ServerEditActivity.class, form).setup().get();
		((EditText) edit.findViewById(ViewerViewIds.server_addr)).setText(server);
		((EditText) edit.findViewById(ViewerViewIds.username)).setText(user);
		// With valid input OK finishes the form with RESULT_OK; with invalid input it stays open
		// and shows an alert.
		edit.findViewById(ViewerViewIds.ok).performClick();
		return edit;
	}

	/** A context-menu item of the server list on the given row. */
	private static RoboMenuItem contextItem(int id, final View row, final int position) {
		// A plain RoboMenuItem has no menu info; this supplies the AdapterContextMenuInfo the
		// fragment reads to find the row, with position also used as the id.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		};
	}

	private static ListView rows(ServerListFragment f) {
		// Idles first so the list has laid out its rows before getChildAt is used.
		ShadowLooper.idleMainLooper();
		return f.getListView();
	}

	private static void assertConnectIntent(Intent i, Class<?> target, String server, String user, boolean encrypt) {
		assertNotNull(i);
		assertEquals(target.getName(), i.getComponent().getClassName());
		assertEquals(server, i.getStringExtra("server_addr"));
		assertEquals(user, i.getStringExtra("username"));
		// The default is the opposite of the expected value, so a missing use_encryption extra
		// fails the check.
		assertEquals(encrypt, i.getBooleanExtra("use_encryption", !encrypt));
	}

	@Test
	public void eulaAcceptShowsServerListAndIsRememberedDeclineClosesApp() {
		TVIViewerActivity first = launch().get();
		// The first launch shows the EULA and no server list until it is accepted.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertNull(list(first));
		click(eula, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(list(first));
		assertTrue(list(first).isResumed());
		// the list is empty, so the add screen opens
		assertEquals(ServerEditActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// No new dialog on the second launch: the latest one is still the first launch's, so
		// acceptance was stored.
		TVIViewerActivity second = launch().get();
		assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(list(second));

		// Clearing the eula file brings the dialog back; declining finishes the activity without
		// adding the list.
		prefs("eula").edit().clear().commit();
		TVIViewerActivity third = launch().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(third.isFinishing());
		assertNull(list(third));
	}

	@Test
	public void configFileReplacesListAndPreferredPrunesRecentListAndIsDeleted() throws Exception {
		// External storage points at the temporary folder, so both the ini file and the picture
		// cache live there.
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		acceptEula();
		// Two stored servers in slots 0 and 5 plus a preferred pair, all expected to be replaced
		// by the file's contents.
		storeServer(0, "old.example", "olduser", "pw");
		storeServer(5, "old2.example", "x", "pw");
		prefs("TVIViewerServerList").edit().putString("preferred-server", "old.example")
				.putString("preferred-user", "olduser").commit();
		// recent list: kept (listed pair), other server, listed address with another user
		String[][] mru = { { host, "Gate", "alice" }, { "old.example", "Yard", "olduser" }, { host, "Harbour", "bob" } };
		// Cached pictures are named server=stream.jpg in the app's cache folder, one per recent
		// entry.
		File cache = new File(storage.getRoot(), "Android/data/" + app().getPackageName() + "/cache");
		cache.mkdirs();
		SharedPreferences.Editor ed = prefs("TVIViewerMRUList").edit();
		for (int i = 0; i < mru.length; i++) {
			ed.putString("server" + i, mru[i][0]).putString("stream" + i, mru[i][1])
					.putString("user" + i, mru[i][2]).putString("pass" + i, "").putLong("last" + i, 1000 + i);
			new File(cache, mru[i][0] + "=" + mru[i][1] + ".jpg").createNewFile();
		}
		ed.commit();
		File ini = new File(storage.getRoot(), "tvi-viewer/initial-config.ini");
		ini.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(ini);
		// Two servers in numbered keys: entry 0 with an empty password and encrypt0=true, entry 1
		// with no encrypt key, plus a preferred pair naming entry 1.
		out.write(("server_address0=" + host + "\nserver_name0=Depot\nuser_name0=alice\npassword0=\nencrypt0=true\n"
				+ "server_address1=cam.example\nserver_name1=Yard\nuser_name1=bob\npassword1=secret\n"
				+ "preferred_server=cam.example\npreferred_user=bob\n").getBytes("US-ASCII"));
		out.close();

		TVIViewerActivity a = launch().get();

		// The file is deleted after import and a toast confirms it.
		assertFalse(ini.exists());
		assertEquals(a.getString(StringIds.config_file_applied), ShadowToast.getTextOfLatestToast());
		SharedPreferences s = prefs("TVIViewerServerList");
		assertEquals(host, s.getString("SERVER-server0", null));
		assertEquals("Depot", s.getString("SERVER-servername0", null));
		assertEquals("alice", s.getString("SERVER-user0", null));
		assertEquals("", s.getString("SERVER-pass0", null));
		assertTrue(s.getBoolean("SERVER-encrypt0", false));
		assertEquals("cam.example", s.getString("SERVER-server1", null));
		assertEquals("secret", s.getString("SERVER-pass1", null));
		// encrypt1 was absent from the file, so encryption is stored off; slot 5 of the old list
		// is gone.
		assertFalse(s.getBoolean("SERVER-encrypt1", true));
		assertFalse(s.contains("SERVER-server5"));
		assertEquals("cam.example", s.getString("preferred-server", null));
		assertEquals("bob", s.getString("preferred-user", null));
		SharedPreferences m = prefs("TVIViewerMRUList");
		// Only the recent entry whose server and user match an imported server survives, with its
		// picture; the entry for a removed server and the one for a listed server with another
		// user go with theirs.
		assertEquals("Gate", m.getString("stream0", null));
		assertFalse(m.contains("server1") || m.contains("last1") || m.contains("server2") || m.contains("user2"));
		assertTrue(new File(cache, host + "=Gate.jpg").exists());
		assertFalse(new File(cache, "old.example=Yard.jpg").exists());
		assertFalse(new File(cache, host + "=Harbour.jpg").exists());
		assertEquals(2, list(a).getListAdapter().getCount());
		// two servers, the preferred one is connected to at once (the password is asked first)
		assertConnectIntent(shadowOf(a).getNextStartedActivity(), PasswordPromptActivity.class, "cam.example", "bob", false);
	}

	@Test
	public void serverListAddEditMarkPreferredAndDelete() {
		acceptEula();
		TVIViewerActivity a = launch().get();
		ServerListFragment f = list(a);
		// With an empty list the launcher opens the add form at once; its intent builds the form.
		Intent addForm = shadowOf(a).getNextStartedActivity();
		Activity add = saveServer(addForm, host, "admin");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result is handed back as the launcher would receive it, after which the list shows
		// the new row.
		shadowOf(a).receiveResult(addForm, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(1, f.getListAdapter().getCount());
		ServerStore store = new ServerStore(a);
		assertEquals(1, store.getServers().size());
		// The slot is read from the store rather than assumed; an unset password is stored as an
		// empty string.
		int slot = store.getServers().get(0).index;
		assertEquals(host, prefs("TVIViewerServerList").getString("SERVER-server" + slot, null));
		assertEquals("", prefs("TVIViewerServerList").getString("SERVER-pass" + slot, null));

		// edit: the form comes prefilled; the recent entries of the old pair go
		new ServerMruList(a).addServer(host, "Gate", "admin", "", false);
		ListView lv = rows(f);
		// Item id 1 on row 0 is the edit action; its form carries the slot as row_id.
		f.onContextItemSelected(contextItem(1, lv.getChildAt(0), 0));
		Intent editForm = shadowOf(a).getNextStartedActivity();
		assertEquals(slot, editForm.getIntExtra("row_id", -1));
		Activity edit = saveServer(editForm, host, "operator");
		shadowOf(a).receiveResult(editForm, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("operator", ((ServerEntry2) f.getListAdapter().getItem(0)).username);
		assertEquals(1, new ServerStore(a).getServers().size());
		// Changing the user removes the recent entry added for the old server and user pair.
		assertTrue(new ServerMruList(a).getAllSorted().isEmpty());

		// mark preferred from the row's icon
		lv = rows(f);
		lv.getChildAt(0).findViewById(ViewerViewIds.preferred_server).performClick();
		assertEquals(host, prefs("TVIViewerServerList").getString("preferred-server", null));
		assertEquals("operator", prefs("TVIViewerServerList").getString("preferred-user", null));

		// delete after confirmation: "No" keeps it, "Yes" removes it and the preference
		f.onContextItemSelected(contextItem(2, lv.getChildAt(0), 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(StringIds.confirm_delete), message(confirm));
		// No leaves the row in place.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, f.getListAdapter().getCount());
		// The row view taken before the dialog is reused for the second delete request.
		f.onContextItemSelected(contextItem(2, lv.getChildAt(0), 0));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, f.getListAdapter().getCount());
		assertTrue(new ServerStore(a).getServers().isEmpty());
		assertFalse(prefs("TVIViewerServerList").contains("SERVER-server" + slot));
		// Deleting the preferred server also removes the preferred-server key.
		assertFalse(prefs("TVIViewerServerList").contains("preferred-server"));
	}

	@Test
	public void serverFormChecksEmptyFieldsAndCharacters() {
		// Each case is a server, a user and the expected message key: an empty server, a slash in
		// the server and an at sign in the user.
		String[][] cases = { { "", "admin", "complete_fields" },
				{ "cam/1", "admin", "invalid_characters_server" }, { host, "ad@min", "invalid_characters_user" } };
		int[] messages = { StringIds.complete_fields, StringIds.invalid_characters_server,
				StringIds.invalid_characters_user };
		for (int i = 0; i < cases.length; i++) {
			// Each form is built without a row_id, as when adding a server.
			Activity edit = saveServer(new Intent(app(), ServerEditActivity.class), cases[i][0], cases[i][1]);
			// A rejected form stays open and its latest alert shows the matching message.
			assertFalse(cases[i][2], edit.isFinishing());
			assertEquals(cases[i][2], edit.getString(messages[i]), message(ShadowAlertDialog.getLatestAlertDialog()));
		}
		// None of the rejected inputs reached the store.
		assertTrue(new ServerStore(app()).getServers().isEmpty());
	}

	@Test
	public void passwordPromptBeforeConnectingCancelReturnsToList() {
		acceptEula();
		// Slot 3 with an empty password and encryption on.
		storeServer(3, host, "admin", "");
		TVIViewerActivity a = launch().get();
		// the only server is connected to at once: no password stored, so the prompt comes first
		Intent promptIntent = shadowOf(a).getNextStartedActivity();
		assertConnectIntent(promptIntent, PasswordPromptActivity.class, host, "admin", true);

		Activity prompt = Robolectric.buildActivity(PasswordPromptActivity.class, promptIntent).setup().get();
		// Submitting an empty password shows password_empty and keeps the prompt open.
		prompt.findViewById(ViewerViewIds.button).performClick();
		assertEquals(prompt.getString(StringIds.password_empty), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(prompt.isFinishing());
		((EditText) prompt.findViewById(ViewerViewIds.passwordText)).setText("admin");
		prompt.findViewById(ViewerViewIds.button).performClick();
		assertTrue(prompt.isFinishing());
		// The prompt's result carries the password back, and the launcher then starts
		// ViewerActivity with it in the password extra.
		shadowOf(a).receiveResult(promptIntent, Activity.RESULT_OK, shadowOf(prompt).getResultIntent());
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertConnectIntent(viewer, ViewerActivity.class, host, "admin", true);
		assertEquals("admin", viewer.getStringExtra("password"));
		// The typed password is used for this connection only; the stored one stays empty.
		assertEquals("", prefs("TVIViewerServerList").getString("SERVER-pass3", null));

		// a row tap asks again; cancel returns to the list
		ServerListFragment f = list(a);
		ListView lv = rows(f);
		// Tapping the row asks for the password again, since none is stored.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		promptIntent = shadowOf(a).getNextStartedActivity();
		assertConnectIntent(promptIntent, PasswordPromptActivity.class, host, "admin", true);
		prompt = Robolectric.buildActivity(PasswordPromptActivity.class, promptIntent).setup().get();
		// Back cancels the prompt; after RESULT_CANCELED no viewer intent follows and the launcher
		// stays on its list.
		prompt.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
		shadowOf(a).receiveResult(promptIntent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertEquals(1, f.getListAdapter().getCount());
	}
}
