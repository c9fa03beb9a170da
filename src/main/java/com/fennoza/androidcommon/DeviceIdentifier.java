package com.fennoza.androidcommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * utility class for generating a device id that can used as pseudo-unique device identifier.
 * <p>
 * On different devices different IDs are available.
 * <p>
 * The caller will have to choose himself from among the returned values at which leve
 * he wants to apply the special treatment.
 */
public class DeviceIdentifier {

	/**
	 * <code>Context</code> used for accessing the state of the phone.
	 */
	private static Context appContext = null;
	
	/**
	 * Set once enabling wifi has been tried, so the radio is toggled at most once per process,
	 * even if no MAC is obtained.
	 */
	private static boolean wifiAttempted = false;
	
	/**
	 * Cache IMEI once we managed to read it.
	 */
	private static String imei = null;
	
	private static String macAddress = null;

	private static String bluetoothAddress = null;
	
	private static String androidId = null;
	
	private static String serial = null;
	
	/**
	 * Written by BluetoothAddressTask on its own thread and read here after that task notifies.
	 */
	static String bluetoothResult = null;
	
	/**
	 * Returns as many identifying factors as can be found for this device.
	 */
	public static synchronized String getDeviceDescriptor() {
		// Joins the identifiers found as label:value pairs separated by commas, in the fixed order
		// imei, wmac, androidid, buildserial, btmac. Missing ones are skipped, e.g.
		// "wmac:00:11:22:33:44:55,buildserial:ABC123". Returns null when none is found. init()
		// must have been called first.
		StringBuffer sb = new StringBuffer();
		
		String id = getImei();
		if (id != null) {
			sb.append("imei:" + id);
		}
		
		id = getWifiMac();
		if (id != null) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("wmac:" + id);
		}
		
		
		id = getAndroidId();
		if (id != null) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("androidid:" + id);
		}
		
		id = getSerial();
		if (id != null) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("buildserial:" + id);			
		}

		id = getBluetoothMac();
		if (id != null) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("btmac:" + id);				
		}
		
		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Must run before any lookup, since every getter dereferences appContext.
	 */
	public static void init(Context app) {
		DeviceIdentifier.appContext = app;
	}
	
	/**
	 * Returns the phone's IMEI string if it can be queried.
	 * <p>
	 * The method may return <code>null</code> in which case the application
	 * should use another unique device-id.
	 */
	private static String getImei() {
		String val = null;

		// IMEI is cached once we read it, we initialize at the same time
		// to avoid an extra needless query to the telephony manager
		if (imei != null) {
			return imei;
		} 
		
		TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			val = telephonyManager.getDeviceId();
			// Keeps values of 8 to 15 characters that are not one repeated character, so
			// "000000000000000" is rejected.
			if ((val == null) || (val.length() < 8) || (val.length() > 15) || (isRepeatedDigits(val))) {
				val = null;
			}
		}

		if (val != null) {	
			// We read it properly for the first time
			imei = val;
		}
		
		return val;
	}

	/**
	 * True when every character equals the first, and also for strings of length 0 or 1.
	 */
	private static boolean isRepeatedDigits(String val) {
		boolean allSame = true;
		if (val.length() > 1) {
			for (int i = 1; i < val.length(); i++) {
				if (val.charAt(i) != val.charAt(0)) {
					allSame = false;
					break;
				}	
			}
		}
		
		return allSame;
	}
	
	/**
	 * Returns a hopefully unique 64bit identifier.
	 * <p>
	 * The method may return <code>null</code> in which case the application
	 * should use another unique device-id.
	 */
	private static String getAndroidId() {
		String val = null;
		
		// Only accepted values are cached. A rejected read is queried again on every call.
		if (androidId != null) {
			val = androidId;
		}
		else {
			val = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (val == null) {
				val = null;
			}
			else if (val.equalsIgnoreCase("9774d56d682e549c2")== true) {
				val = null;
			}
			else if ((val.length() < 12) || (isRepeatedDigits(val) == true)){
				val = null;
			}
		}
		
		if (val != null) {	
			// We read it properly for the first time
			androidId = val;
		}
		
		return val;
	}

	
	/**
	 * Checks the string to be a valid MAC address (as defined in
	 * BluetoothAdapter.getAddress())
	 * 
	 * @param val The string to be verified.
	 * 
	 * @return boolean <code>true</code> if the string is a valid MAC address.
	 */
	private static boolean isValidMac(String val) {
		// Six two-character groups of letters or digits, separated by '-' or ':', e.g.
		// "00:1A:2b:3C:4d:5E".
		return val.matches("^([0-9A-Za-z][0-9A-Za-z][-:]){5}[0-9A-Za-z][0-9A-Za-z]$");
	}
	
	@SuppressLint("NewApi")
	private static String getSerial() {
		String val = null;

		// Serial is cached once we read it
		if (serial != null) {
			return serial;
		} 
		
		// Build.SERIAL exists from API level 9. On older systems the serial is treated as absent.
		if (Build.VERSION.SDK_INT >= 9) {
			val = Build.SERIAL;
		}

		if (val == null) {
			// no serial available, nothing to validate
		}
		else if (val.equals("unknown") == true) {
			val = null;
		}
		else if (val.length() < 6) {
			val = null;
		}
		else if (isRepeatedDigits(val)) {
			val = null;
		}
			
		if (val != null) {	
			// We read it properly for the first time
			serial = val;
		}
		
		return val;
	}
	
	/**
	 * Returns the phone's MAC string if it can be queried.
	 * <p>
	 * The method may return <code>null</code> in which case the application
	 * should use another unique device-id.
	 */
	private static String getWifiMac() {
		String val = null;
		// MAC is cached once we read it, we initialize at the same time
		// to avoid an extra needless query to the wifi manager
		if (macAddress != null) {
			return macAddress;
		} 

		WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		val = wifiInfo.getMacAddress();				
		if ((val == null) || (val.compareToIgnoreCase("") == 0)) {
			// We don't have a MAC address, if wifi is turned off we will need to turn it
			// on the read the MAC then turn it back off again.
			if (wifiAttempted == false)
			if (wifiManager.isWifiEnabled() == false) {
				// the following ensures that we only attempt this once at startup, because
				// the user may have configured wifi to not come on at power up
				wifiAttempted = true;
				wifiManager.setWifiEnabled(true);
				// rather obscure way of getting a full update of what the current wifi has to 
				// offer is to ask for the network settings on a disabled adapter
				wifiManager.getConfiguredNetworks();
				// now refresh the MAC address:
				wifiInfo = wifiManager.getConnectionInfo();
				val = wifiInfo.getMacAddress();		
				// now turn it back off again:
				wifiManager.setWifiEnabled(false);
			}
		}
	
		// Whichever read produced it, only a value of the isValidMac shape is kept. An empty
		// string fails here too.
		if (val == null || isValidMac(val) == false) {
			val = null;
		}
		
		if (val != null) {	
			// We read it properly for the first time
			macAddress = val;
		}
		
		return val;
	}	
	
	/**
	 * Returns the Bluetooth MAC address if Bluetooth is supported and enabled
	 * 
	 * @return String The bluetooth address or <code>null</code> if no
	 * Bluetooth support found or Bluetooth disabled.
	 */
	private static String getBluetoothMac() {
		String val = null;
		
		if (bluetoothAddress != null) {
			return bluetoothAddress;
		}
		
		// Calling getDefaultAdapter() needs a Looper, but we cannot assume to
		// be in the UI thread, so instead we spawn another thread which can. 
		
		Object myCondition = new Object();
		// Reset so that a value left from an earlier call cannot pass as this call's result.
		bluetoothResult = null;
		
		Runnable btTask = new BluetoothAddressTask(myCondition);
		Thread btThread = new Thread(btTask);
		
		// Wait for the bluetooth info task to complete; the task is started while
		// holding the lock so that its notification cannot be missed:
		synchronized (myCondition) {
			btThread.start();
			try {
				// Blocks until the task notifies. An interrupt ends the wait early, and
				// bluetoothResult may then still be unset.
				myCondition.wait();
			} catch (InterruptedException e) {
			}
		}
		
		if (bluetoothResult != null) { 
			if (isValidMac(bluetoothResult) == false) {
				bluetoothResult = null;
			}
		}
		
		val = bluetoothResult;
		
		if (val != null) {	
			// We read it properly for the first time
			bluetoothAddress = val;
		}
		
		return val;
	}

}
