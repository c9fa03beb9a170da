/*
 * When the app has expired, this stops all connections, records the expiry in shared preferences
 * and shows a dialog with the expiry date. Its OK button ends the activity through
 * ExpiryClickListener.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

class ExpiryRunnable implements Runnable {
	final ViewerActivity activity;
	final long expiredTime;
	
	ExpiryRunnable(ViewerActivity activity, long expiredTime) {
		this.activity = activity;
		this.expiredTime = expiredTime;
	}
	
	@Override
	public void run() {

	    if (activity.connectionManager != null) {
	        activity.connectionManager.stopAll();
	    }

		// In SimpleDateFormat a doubled single quote prints a literal quote, so the date appears
		// inside single quotes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("''dd MMM yyyy''");
		// The date shown comes from the static TVIViewerActivity.expiryTime, while the value
		// stored below is this runnable's expiredTime.
		String message = dateFormat.format(new Date(TVIViewerActivity.expiryTime));
		message = activity.getResources().getString(StringIds.expiry_message).replaceFirst("EXPIREDATE", message);

		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("TVIViewer", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("expired", true);
		editor.putLong("expired_time", expiredTime);
		// commit() writes the values synchronously, before the dialog appears.
		editor.commit();

		new AlertDialog.Builder(activity).setTitle(StringIds.app_name).setMessage(
				message).setNeutralButton("OK",
				new ExpiryClickListener(this)).show();
	}
}
