package com.fennoza.androidcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for handling EULA (End User License Agreement)
 */
public class EulaManager {
	
	/**
	 * The <code>Activity</code> within which the dialogs should be shown
	 */
	private Activity activity = null;
	
	/**
	 * The <code>SharedPreferences</code> object used to persist the acceptance
	 * state.
	 */
	private SharedPreferences preferences = null;
	
	/**
	 * A caller specified version number for the EULA, the caller has to increment
	 * the value if the EULA changes so that consent is required again.
	 */
	private int eulaVersion = 0;
	
	/**
	 * Name of the file in the assets folder that contains the text of the EULA
	 */
	private String eulaFileName = "eula.txt";
	
	/**
	 * The <code>AlertDialog</code> used display the EULA 
	 */
	private AlertDialog dialog = null;
	
	/**
	 * Callback object (usually the caller's <code>Activity</code>)
	 */
	private EulaCallback callback = null;
	
	public void setEulaVersion(int version) {
		eulaVersion = version;
	}
	
	public void setCallback(EulaCallback callback) {
		this.callback = callback;
	}

	public void setEulaFileName(String name) {
		eulaFileName = name;
	}
	
	/**
	 * True only when the flag was stored as true. Declining never stores anything, so a declined
	 * EULA reads the same as one never shown.
	 */
	public boolean isAccepted() {
		if (preferences.contains("eula_accepted") == true) {
			return preferences.getBoolean("eula_accepted", false);
		}
		return false;
	}
	
	/**
	 * Needs both the stored version to equal the given one and the accepted flag, so raising
	 * eulaVersion makes earlier consent stop counting.
	 */
	public boolean isAcceptedForVersion(int version) {
		if (preferences.contains("eula_version") == true) {
			if (preferences.getInt("eula_version", 0) == version) {
				return isAccepted();
			}
		}
		return false;
	}
	
    /**
     * The "eula" preferences file is private to the app, and acceptance survives restarts.
     */
    public EulaManager(Activity act) {
    	this.activity = act;
    	preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
    }
    
    /**
     * Shows the EULA at most once at a time: while a dialog is open, further calls do nothing. If
     * the asset cannot be read, no dialog appears and neither callback runs.
     */
    public void showEula() {
    	if (dialog == null) {
    		AssetManager assets = activity.getAssets();
    		String text = null;
    		try {
				InputStream is = assets.open(eulaFileName);
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				// Decoded with the platform default charset.
				text = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (text != null) {
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    		alertDialogBuilder.setMessage(text)
		    		    .setCancelable(false)
		    		    .setPositiveButton(StringIds.eula_accept, new EulaAcceptListener(this))
		    		    .setNegativeButton(StringIds.eula_decline, new EulaDeclineListener(this));

		    		// Keeping the shown dialog lets dismissDialog close it and lets showEula see
		    		// that one is already open.
		    		dialog = alertDialogBuilder.show();
				}
			}
    	}
    }
    
    public void dismissDialog() {
    	if (dialog != null) {
    		dialog.dismiss();
    		// Cleared so that a later showEula builds a fresh dialog.
    		dialog = null;
    	}
    }

    /**
     * Persists the flag, the EULA version and the app versionName with a synchronous commit before
     * the callback runs, so the callback already sees isAccepted() as true.
     */
    final void accept() {
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("eula_accepted", true);
    	editor.putInt("eula_version", eulaVersion);
    	editor.putString("eula_app_version", getAppVersion());
    	editor.commit();
    	dismissDialog();
    	if (callback != null) {
    		callback.onEulaAccepted();
    	}
    	Log.i("pmc", "eula accepted");
    }
    
    /**
     * Stores nothing. Without a callback, the hosting activity is finished.
     */
    final void decline() {
    	Log.i("pmc", "eula declined");
    	dismissDialog();
    	if (callback != null) {
    		callback.onEulaDeclined();
    	}
    	else {
    		activity.finish();
    	}
    }
    
    /**
     * Returns null if the package lookup fails.
     */
    private String getAppVersion() {
    	String version = null;
    	try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }
    
}
