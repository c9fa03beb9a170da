package com.fennoza.androidcommon;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles parsing of the Initial Configuration ini file used to provision viewers.
 */
public class IniConfig {
	// we currently use the ini file for 2 modes of operation,
	// both the viewer and the encoder:
	private static final int MODE_VIEWER = 0;
	private static final int MODE_ENCODER = 1;
	
	private int mode = MODE_VIEWER;
	
	private File storageDir;
	
	/**
	 * Represents the INI configuration file.
	 * Depending on what operational mode we were created for,
	 * it is looking for the file in either the tvi-viewer or the
	 * tvi-encoder folder.
	 * Should be =/= null for both modes.
	 */
	private File configFile; 
	
	/**
	 * Array of servers to connect to using as user given credentials
	 * <code> SparseArray </code> is a space efficient replacement for hashmap
	 */
	private SparseArray servers;
	
	/**
	 * Configuration for a simple video source (encoder) application
	 */
	private EncoderConfig encoderConfig;
	
	/**
	 * Reference to the preferred server using the server address
	 */
	private String preferredServer; 
	
	/**
	 * Reference to the preferred user id.
	 */
	private String preferredUser;

	/**
	 * Any mode above MODE_ENCODER falls back to MODE_VIEWER. Data loads only when external storage
	 * is mounted, read-only included, and the file exists. Otherwise configFile or the loaded data
	 * stays null.
	 */
	public IniConfig(int mode) {

		if (mode <= MODE_ENCODER) {
			this.mode  = mode;
		}
		else {
			this.mode  = MODE_VIEWER;
		}
		servers = null;
		encoderConfig = null;
		preferredServer = null;
		preferredUser = null;
		
		configFile = null;
		storageDir = null;
		
		// Check if we can read the stored initial config ini file
		// Check the SD card is mounted
		String state = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(state)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
			// The SDCard directory e.g. "sdcard1" can have a different
			// name on different devices, so lookup the root path:
			storageDir = Environment.getExternalStorageDirectory();
			if (this.mode  == MODE_VIEWER) {
				// The leading slash still resolves under storageDir, giving
				// <root>/tvi-viewer/initial-config.ini.
				configFile = new File(storageDir, "/tvi-viewer/initial-config.ini");
			}
			else if (this.mode == MODE_ENCODER) {
				configFile = new File(storageDir, "/tvi-encoder/initial-config.ini");
			}
	
			if (configFile.exists() == true) {
				// file exists, so parse it for servers
				if (this.mode == MODE_VIEWER) {
					// read server config for viewers:
					loadServers();
				}
				else if (this.mode == MODE_ENCODER) {
					// read video source config for an encoder: 
					loadEncoderConfig();
				}
			}
		}		
		
	}
	
	private String findValue(String str, String key) {
		int start = str.indexOf(key);
		if (start != -1) {
			int valueStart = str.indexOf('=', start);
			if (valueStart != -1) {
				int end = str.indexOf("\n", valueStart);
				if (end == -1) {
					end = str.length(); // accept if there's no eol at eof
				}
				String val = str.substring(++valueStart, end).trim();
				if (val == null) {
					val = "";
				}
				return val;
			}
		}
		return "";
	}
	
	/**
	 * Counts server_address0, server_address1, and so on, up to the first missing index, then
	 * stores one ServerConfig per index under keys 0 to n-1. Only what a single read puts into
	 * 1024 bytes is parsed.
	 */
	private boolean loadServers() {
		if (configFile.exists() == true) {
			byte[] buffer = new byte[1024];
			servers = new SparseArray();

			try {
				FileInputStream is = new FileInputStream(configFile);
				is.read(buffer);
				String iniData  = new String(buffer);
				// Look for sequential keys in the file:
				// server_addressN, server_nameN, 
				// user_nameN, passwordN 

				int entries = 0;
				int entryNo = 0; // we always start with the first entry
				while(findValue(iniData, "server_address" + entryNo) != "") {
					entries ++;
					entryNo ++;
				}
				
				//Servers array is initialized with entries found
				for(int i = 0; i < entries; i++) {
					ServerConfig serverConfig = new ServerConfig(this);
					serverConfig.serverAddress = findValue(iniData, "server_address" + i);
					serverConfig.serverName = findValue(iniData, "server_name" + i);
					serverConfig.userName = findValue(iniData, "user_name" + i);
					serverConfig.password = findValue(iniData, "password" + i);
					// Only the exact text "true" enables encryption. "TRUE", "yes" or an absent
					// key give false.
					serverConfig.encrypt = (findValue(iniData, "encrypt" + i).equals("true") == true ? true : false);
					servers.put(i, serverConfig);
				}				
				// Left as "" when absent, which isConfigValid treats as no preference.
				preferredServer = findValue(iniData, "preferred_server");
				preferredUser = findValue(iniData, "preferred_user");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Reads the unnumbered keys server_address, encoder_name, password and encrypt from one read
	 * of at most 1024 bytes.
	 */
	private boolean loadEncoderConfig() {
		if (configFile.exists() == true) {
			byte[] buffer = new byte[1024];
			encoderConfig = new EncoderConfig(this);

			try {
				FileInputStream is = new FileInputStream(configFile);
				is.read(buffer);
				String iniData  = new String(buffer);
				// Look for keys in the file:
				encoderConfig.serverAddress = findValue(iniData, "server_address");
				encoderConfig.encoderName = findValue(iniData, "encoder_name");
				encoderConfig.password = findValue(iniData, "password");
				encoderConfig.encrypt = (findValue(iniData, "encrypt").equals("true") == true ? true : false);
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * For the viewer, every server needs a non-empty address and user name, and a set
	 * preferred_server must match some server together with preferred_user. An empty list with no
	 * preference counts as valid. The encoder needs address, name and password all non-empty. No
	 * file means invalid.
	 */
	public boolean isConfigValid() {
		if (configFile == null){
			return false;
		}
		if (configFile.exists() == false) {
			return false; // no valid config, if has NEVER been created
		}
		// now we have a file
		if (mode == MODE_VIEWER) {
			// for the viewer app, validate the config:
			if (preferredServer == null) {
				return false; // the existing file could not be read
			}
			// Traverse through the servers and stop once any is invalid
			for (int index = 0; index < servers.size();index++){
			    int key = servers.keyAt(index);
				ServerConfig serverConfig = (ServerConfig) servers.get(key);
				if (serverConfig == null) {
					return false;
				}
				if (serverConfig.serverAddress == null || serverConfig.serverAddress.length() <= 0) {
					return false;
				}
				if (serverConfig.userName == null || serverConfig.userName.length() <= 0) {
					return false;
				}
			}
			// NOTE: Password _can_ be null, which means none is needed, so we don't 
			// validate it here ...
			// Traverse through the servers and return valid if preferred server and user
			// entry is matched with any of the list
			if(preferredServer.contentEquals("") == false){
				for (int index = 0; index < servers.size();index++){
				    int key = servers.keyAt(index);
					ServerConfig serverConfig = (ServerConfig) servers.get(key);
					if (serverConfig == null) {
						return false;
					}
					if ((preferredServer.contentEquals(serverConfig.serverAddress) == true) &&
					    (preferredUser.contentEquals(serverConfig.userName) == true)){
						return true;
					}
				}
				return false;
			}
			// no preferred server given, all servers are valid
			return true;
		}
		else if (mode == MODE_ENCODER) {
			// for the encoder app, validate the config:
			if (encoderConfig.serverAddress != null && encoderConfig.serverAddress.length() > 0) {
				if (encoderConfig.encoderName != null && encoderConfig.encoderName.length() > 0) {
					if (encoderConfig.password != null && encoderConfig.password.length() > 0) {
							return true;
					}
				}
			}
		}
		return false; // also return false if the mode is "wrong"
	}

	/**
	 * Null unless a viewer config was loaded. Keys are entry numbers starting at 0.
	 */
	public SparseArray getServers() {
		return servers;
	}
	
	/**
	 * Deletes only a writable file. A read-only or missing file returns false and stays.
	 */
	public boolean deleteConfig() {
		if (configFile.exists() == true) {
			if (configFile.canWrite() == true) {
				return configFile.delete();
			}
			else {
				Log.w("INI", "Initial Config INI file is read only");
			}
		}
		return false;
	}

	public String getPreferredServer() {
		return preferredServer;
	}
	
	public String getPreferredUser() {
		return preferredUser;
	}
}
