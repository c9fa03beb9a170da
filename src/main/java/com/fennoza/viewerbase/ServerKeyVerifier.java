/*
 * Answers key-verification questions from the protocol layer by asking the user in a blocking
 * dialog. promptUser posts a KeyDialogRunnable to the UI thread and waits on waitLock; the OK and
 * Cancel listeners set confirmed and notify, and cancel() can end the wait with a refusal. An
 * accepted key updates the matching ServerStore entry, while a declined one sets the result code
 * and finishes the activity.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.fennoza.protocol.crypto.KeyVerifier;

public class ServerKeyVerifier implements KeyVerifier {

	Activity activity = null;
	AlertDialog dialog;
	/**
	 * The listeners and cancel() write this before they notify waitLock, and promptUser reads it
	 * after it wakes.
	 */
	boolean confirmed = false;
	private ServerInfoSource serverInfo = null;
	Object waitLock = new Object();
	private boolean waiting = false;
	private int resultCode;

	public ServerKeyVerifier(Activity activity, ServerInfoSource serverInfo,
			int resultCode) {
		this.activity = activity;
		this.serverInfo = serverInfo;
		this.resultCode = resultCode;
	}

	/**
	 * Loads a fresh store on every call, so each lookup sees the latest saved entries.
	 */
	private ServerStore openKeyStore() {
		ServerStore store = new ServerStore(activity);
		store.load();
		return store;
	}

	/**
	 * Blocks the calling thread until a button or cancel() notifies waitLock, so it must not run
	 * on the UI thread, which would then be unable to show or answer the dialog.
	 */
	private boolean promptUser(String title, String message) {

		confirmed = false;

		// this has to be done on the UI thread
		activity.runOnUiThread(new KeyDialogRunnable(this, title, message));

		// this method blocks
		synchronized (waitLock) {
			waiting = true;
			try {
				waitLock.wait();
			} catch (InterruptedException e) {

			}
			waiting = false;
		}
		return confirmed;
	}

	@Override
	public String getEntityID() {

		return null;
	}

	@Override
	public String getServerKey(String serverAddress) {
		String key = null;
		ServerStore store = openKeyStore();
		// Returns the displayName field of the entry whose id matches, or null when none does.
		ServerEntry2 entry = store.findById(serverAddress);
		if (entry != null)
			key = entry.displayName;
		return key;
	}

	@Override
	public boolean verifyNewServerKey(String serverAddress, String serverId,
			String displayName, String fingerprint) {
		Log.i("ENC", "Verify new server key: " + fingerprint);
		boolean result = false;
		String title = activity.getString(StringIds.new_encrypt_title);
		String message = activity.getString(StringIds.new_encrypt_msg);
		message = message.replace("ADDRESS", serverAddress);
		message = message.replace("FINGERPRINT", fingerprint);

		result = promptUser(title, message);
		if (result) {
			// user said OK
			ServerStore store = openKeyStore();
			ServerEntry2 entry = null;
			ServerLink link = serverInfo.getServerLink();
			if (link != null) {
				// The entry is located by the current link's address; if the link or the entry is
				// missing, nothing is saved but true is still returned.
				entry = store.findByAddress(link.getServerAddress());
			}
			if (entry != null) {
				entry.displayName = displayName;
				entry.key = serverId;
				store.saveServer(entry);
			}
		} else {
			// the user declined, close the activity
			activity.setResult(resultCode);
			this.activity.finish();
		}
		return result;
	}

	@Override
	public void cancel() {
		synchronized (waitLock) {
			// Notifies only while promptUser is waiting, so a cancel with no prompt open just
			// dismisses any dialog.
			if (waiting) {
				confirmed = false;
				waitLock.notify();
			}
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean verifyServerKeyChange(String serverAddress,
			String serverId, String displayName, String fingerprint) {
		boolean result = false;
		String title = activity.getString(StringIds.changed_encrypt_title);
		String message = activity.getString(StringIds.changed_encrypt_msg);
		message = message.replace("ADDRESS", serverAddress);
		message = message.replace("FINGERPRINT", fingerprint);

		result = promptUser(title, message);
		if (result) {
			// user said OK
			ServerStore store = openKeyStore();
			ServerEntry2 entry = null;
			ServerLink link = serverInfo.getServerLink();
			if (link != null) {
				// A changed key is matched by serverId, and only its display name is updated.
				entry = store.findById(serverId);
			}
			if (entry != null) {
				entry.displayName = displayName;
				store.saveServer(entry);
			}
		} else {
			// the user declined, close the activity
			activity.setResult(resultCode);
			this.activity.finish();
		}
		return result;
	}

}
