/*
 * Builds a comma-separated key:value description of the device and app, read from static fields
 * that the setters fill. The model and OS entries are always written first, and each optional
 * entry is added only when its field was set. The phone number and subscriber id are added only
 * when setContext supplied a Context and the value is non-empty.
 */
package com.fennoza.androidcommon;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Utility class to describe the device and application ecosystem
 */
public class DeviceInfo {
	
	private static Context context = null;
	
	private static String appName = null;
	
	private static String appVersion = null;
	
	private static String encoderName = null;
	
	private static String userName = null;
	
	public static synchronized String describe() {
		StringBuilder sb = new StringBuilder();
		
		// Example: manufacturer "Maker", model "X1" and release "4.4" give
		// "model:Maker-X1,os:Android 4.4", so every later entry starts with a comma.
		sb.append("model:" + Build.MANUFACTURER + "-" + Build.MODEL);
		
		sb.append(",os:Android " + Build.VERSION.RELEASE);
		
		if (appName != null) {
			sb.append(",app:" + appName);
		}
		
		if (appVersion != null) {
			sb.append(",app_ver:" + appVersion);
		}

		if (encoderName != null) {
			sb.append(",encoder:" + encoderName);
		}
		
		if (userName != null) {
			sb.append(",user:" + userName);
		}

		// Without a Context the telephony entries are simply skipped, which is not treated as an
		// error.
		if (context != null) {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
					String val = telephonyManager.getLine1Number();
					if (val != null) {
						if (val.length() > 0) {
							sb.append(",tel:" + val);
						}
					}
					val = telephonyManager.getSubscriberId();
					if (val != null) {
						if (val.length() > 0) {
							sb.append(",sub:" + val);
						}
					}
				}
		}
		
		return sb.toString();
	}

	public static void setContext(Context context) {
		DeviceInfo.context = context;
	}

	public static void setAppName(String appName) {
		DeviceInfo.appName = appName;
	}

	public static void setAppVersion(String appVersion) {
		DeviceInfo.appVersion = appVersion;
	}
	
	public static void setUserName(String user) {
		DeviceInfo.userName = user;
	}

}
