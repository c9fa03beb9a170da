/*
 * Handles licence failures by showing a blocking alert, then either forwards to a delegate or
 * finishes the activity with the stored result code. Each callback posts a LicenceDialogRunnable
 * to the UI thread and waits on lock until the dialog's OK button notifies it. On the UI thread,
 * runOnUiThread would run the dialog inline and then the wait would block the click it needs, so
 * callbacks must come from another thread. The delegate receives the caller's message, while the
 * dialog shows a localized string.
 */
package com.fennoza.androidcommon;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Helper class for showing alerts and managing orderly exits when license checks fail
 */
public class LicenceChecker implements LicenceCallback {

	Activity activity = null;
	
	private int resultCode;
	
	private LicenceCallback delegate = null;
	
	AlertDialog dialog = null;
	
	Object lock = new Object();
	
	public LicenceChecker(Activity activity, int resultCode) {
		this(activity, resultCode, null);
	}

	public LicenceChecker(Activity activity, int resultCode, LicenceCallback delegate) {
		this.activity = activity;
		this.resultCode = resultCode;
		this.delegate = delegate;
	}

	private void showDialogAndWait(String title, String message) {
		Runnable r = new LicenceDialogRunnable(this, title, message);
		activity.runOnUiThread(r);
		// There is no condition flag, so the wait ends on the first notify or interrupt. An
		// interrupt is swallowed, and the failure handling continues as if OK had been pressed.
		synchronized(lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public void onLicenceNotAvailable(String message) {
		showDialogAndWait(activity.getString(StringIds.licence_title), activity.getString(StringIds.licence_not_available));
		if (delegate != null) {
			delegate.onLicenceNotAvailable(message);
		}
		else {
			activity.setResult(resultCode);
			activity.finish();
		}
	}

	@Override
	public void onLicenceDisabled(String message) {
		showDialogAndWait(activity.getString(StringIds.licence_title), activity.getString(StringIds.licence_disabled));
		if (delegate != null) {
			delegate.onLicenceDisabled(message);
		}
		else {
			activity.setResult(resultCode);
			activity.finish();
		}
	}

	@Override
	public void onLicenceGraceExpired(String message) {
		showDialogAndWait(activity.getString(StringIds.licence_title), activity.getString(StringIds.licence_grace_expired));
		if (delegate != null) {
			delegate.onLicenceGraceExpired(message);
		}
		else {
			activity.setResult(resultCode);
			activity.finish();
		}
	}

}
