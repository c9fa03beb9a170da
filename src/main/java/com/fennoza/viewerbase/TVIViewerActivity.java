/*
 * Checks a static expiry time first; once that time has passed, the activity records the expiry in
 * preferences and shows only a dialog. Otherwise it shows a splash screen and applies any valid
 * ini config file: it rewrites the saved server list, prunes recent-server entries that are no
 * longer configured, and deletes the file. The splash screen's dismiss listener starts the EULA
 * check, and acceptance adds the server list fragment. A started activity that returns result code
 * 903 finishes this one.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.fennoza.androidcommon.DismissListener;
import com.fennoza.androidcommon.EulaCallback;
import com.fennoza.androidcommon.EulaManager;
import com.fennoza.androidcommon.IniConfig;
import com.fennoza.androidcommon.ServerConfig;
import com.fennoza.androidcommon.SplashScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TVIViewerActivity extends android.support.v4.app.FragmentActivity implements EulaCallback,
		DismissListener {

	/**
	 * A value of 0 disables the expiry check in onCreate.
	 */
	public static long expiryTime = 0;
	public static int requestCodeFirst = 900;
	public static int requestCodeSecond = 901;
	private EulaManager eulaChecker = null;
	private SplashScreen splashScreen = null;

	/**
	 * Scans MRU slots 0 to 99 and keeps a slot only if some configured server matches both its
	 * address and its user name. For example, if slot 3 holds host hostA, stream s1 and user bob,
	 * and no config pairs hostA with bob, the keys server3, stream3, user3, pass3 and last3 are
	 * removed, and the file cache/hostA=s1.jpg under the package's external data directory is
	 * deleted.
	 */
	private void pruneMruList(SparseArray<ServerConfig> servers) {
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("TVIViewerMRUList", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		for (int i = 0; i < 100; i++) {
			if (prefs.contains("server" + i)) {
				String host = prefs.getString("server" + i, null);
				String stream = prefs.getString("stream" + i, null);
				String user = prefs.getString("user" + i, null);
				// is the server still in the config table?
				boolean found = false;
				for (int j = 0; j < servers.size(); j++) {
					ServerConfig cfg = servers.get(servers.keyAt(j));
					if (cfg != null && cfg.serverAddress.equals(host)
							&& cfg.userName.equals(user)) {
						found = true;
						break;
					}
				}
				if (!found) {
					ed.remove("server" + i);
					ed.remove("stream" + i);
					ed.remove("user" + i);
					ed.remove("pass" + i);
					ed.remove("last" + i);
					// no, remove it and the thumbnail
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "Android"
							+ File.separator
							+ "data"
							+ File.separator
							+ this.getPackageName()
							+ File.separator
							+ "cache"
							+ File.separator
							+ host
							+ "="
							+ stream
							+ ".jpg";
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
		// All removals are written together here, and commit writes them synchronously.
		ed.commit();
	}

	private void saveServerList(SparseArray<ServerConfig> servers,
			String preferredServer, String preferredUser) {

		// open the shared preferences
		SharedPreferences prefs = this.getApplicationContext()
				.getSharedPreferences("TVIViewerServerList", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Clearing first means servers and preferred values that are absent from the new config do
		// not survive.
		prefsEditor.clear();

		// add each entry in turn
		for (int i = 0; i < servers.size(); i++) {
			// Suffixes use the position in the SparseArray, not its key, so keys 5 and 9 are
			// stored as 0 and 1.
			ServerConfig cfg = servers.get(servers.keyAt(i));
			if (cfg != null) {
				prefsEditor.putString("SERVER-server" + i, cfg.serverAddress);
				prefsEditor.putString("SERVER-servername" + i, cfg.serverName);
				prefsEditor.putString("SERVER-user" + i, cfg.userName);
				prefsEditor.putString("SERVER-pass" + i, cfg.password);
				if (ViewerApplication.encryptionEnabled) {
					prefsEditor.putBoolean("SERVER-encrypt" + i, cfg.encrypt);
				} else {
					// forcibly disable when encryption is not enabled
					prefsEditor.putBoolean("SERVER-encrypt" + i, false);
				}
			}
		}
		// write the preferred server/username
		if (preferredServer != null && !preferredServer.contentEquals("")
				&& preferredUser != null && !preferredUser.contentEquals("")) {
			// Both values must be non-empty to be written; otherwise the preferred keys stay
			// absent after the clear.
			prefsEditor.putString("preferred-server", preferredServer);
			prefsEditor.putString("preferred-user", preferredUser);
		}
		prefsEditor.commit();
	}

	private void showEulaIfNeeded() {
		// The null check stops a second EulaManager from being created while one is in progress,
		// and onEulaAccepted resets it.
		if (eulaChecker == null) {
			// show the EULA if it has not been accepted before
			eulaChecker = new EulaManager(this);
			eulaChecker.setEulaFileName("eula.txt");
			eulaChecker.setEulaVersion(1);
			eulaChecker.setCallback(this);
			// If this version was already accepted, onEulaAccepted runs directly, so the server
			// list appears without showing the EULA.
			if (eulaChecker.isAcceptedForVersion(1))
				this.onEulaAccepted();
			else
				eulaChecker.showEula();
		}
	}

	@Override
	public void onEulaAccepted() {
		eulaChecker = null;
		// if eula has been accepted, display the server list
		ServerListFragment fragments = (ServerListFragment) getSupportFragmentManager()
				.findFragmentByTag("server_list_fragment");
		// Looking up the tag first keeps a recreated activity from adding a second server list
		// fragment, and executePendingTransactions applies the add immediately.
		if (fragments == null) {
			fragments = new ServerListFragment();
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(ViewerViewIds.server_list, fragments,
					"server_list_fragment");
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onEulaDeclined() {
		this.finish();
	}

	@Override
	public void onDismiss() {
		// Runs as the splash screen's dismiss listener, so the EULA check comes after the splash.
		showEulaIfNeeded();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 903 from any started activity closes this one too.
		if (resultCode == 903) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ViewerLayoutIds.main);
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("TVIViewer", MODE_PRIVATE);
		if (TVIViewerActivity.expiryTime > 0
				&& System.currentTimeMillis() > TVIViewerActivity.expiryTime) {
			// we must expire, there's no point in continuing
			String formattedDate = new SimpleDateFormat("''dd MMM yyyy''")
					.format(new Date(TVIViewerActivity.expiryTime));
			// The doubled single quotes in the pattern emit literal quotes, so the date appears
			// quoted where EXPIREDATE was.
			String message = getResources().getString(
					StringIds.expiry_message).replaceFirst("EXPIREDATE",
					formattedDate);
			// The expired flag and time are stored before the dialog is shown, and
			// FinishDialogListener handles its OK button.
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("expired", true);
			edit.putLong("expired_time", System.currentTimeMillis());
			edit.commit();
			new AlertDialog.Builder(TVIViewerActivity.this).setTitle(StringIds.app_name)
					.setMessage(message)
					.setNeutralButton("OK", new FinishDialogListener(this))
					.show();
		} else {
			splashScreen = new SplashScreen(this);
			splashScreen.setDismissListener(this);
			// Its dismissal calls onDismiss, which starts the EULA check.
			splashScreen.show(2000);

			// check for a config file
			IniConfig iniConfig = new IniConfig(0);
			if (iniConfig != null && iniConfig.isConfigValid()) {
				// save the server list
				SparseArray<ServerConfig> servers = iniConfig.getServers();
				saveServerList(servers, iniConfig.getPreferredServer(),
						iniConfig.getPreferredUser());
				// prune the MRU list
				pruneMruList(servers);
				// delete the config file
				if (iniConfig.deleteConfig()) {
					Log.w("ENC", "InitConfig file deleted!");
				}
				// report this in the UI
				Toast.makeText(this,
						getString(StringIds.config_file_applied),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the splash from outliving a paused activity, and clearing the
		// field prevents a second dismiss.
		if (splashScreen != null) {
			splashScreen.dismiss();
			splashScreen = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
