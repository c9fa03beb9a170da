package com.fennoza.viewerbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A representation of the server MRU (Most Recently Used) list.
 * Entries are identified by server, stream and user.
 */
public class ServerMruList {
	/**
	 * Keyed by slot number, which is also the suffix of every preference key stored for that
	 * entry.
	 */
	private Map <Integer, ServerEntry> entries = new HashMap <Integer, ServerEntry> ();
	private final int NUMBER_OF_ENTRIES = 100;
	private SharedPreferences mruPrefs = null;
	private SharedPreferences serverPrefs = null; // contains detailed server information
	/**
	 * Slots not present in entries; saveEntry takes new slots from here.
	 */
	private Set <Integer> freeSlots = null;

	/* This class is a wrapper around two SharedPreferences files. Server passwords are read
	 * from one file, the ordered list of servers is kept in the other.
	 * The ordered list just references servers by number.
	 */
	public ServerMruList (Context context) {
		mruPrefs = context.getSharedPreferences ("TVIViewerMRUList", Context.MODE_PRIVATE);
		serverPrefs = context.getSharedPreferences ("TVIViewerServerList", Context.MODE_PRIVATE);
		freeSlots = new HashSet <Integer> ();
		// All slots start free; load then removes the ones it finds occupied.
		for (int i = 0; i < NUMBER_OF_ENTRIES; i++) {
			freeSlots.add (i);
		}
		load ();
	}
	
	/**
	 * Returns the first slot that matches both server and user, ignoring stream. With no match it
	 * returns an empty password and encrypted false.
	 */
	private Credentials findCredentials (String server, String user) {
		for (int i = 0; i < NUMBER_OF_ENTRIES; i++) {
			String serverCheck = "SERVER-server" + i;
			String userCheck = "SERVER-user" + i;
			if (serverPrefs.contains (serverCheck) && serverPrefs.contains (userCheck)) {
				String readServer = serverPrefs.getString (serverCheck, null);
				String readUser = serverPrefs.getString (userCheck, null);
				// A missing password key reads as null, so load skips that entry.
				String readPw = serverPrefs.getString ("SERVER-pass" + i, null);
				boolean readEncrypted = serverPrefs.getBoolean ("SERVER-encrypt" + i, false);
				if (server.equals (readServer) && readUser.equals (user)) {
					return new Credentials (this, readPw, readEncrypted);
				}
			}
		}
		return new Credentials (this, "", false);
	}
	
	/**
	 * Newest first; a num at or above the size returns every entry.
	 */
	public List <ServerEntry> getRecent (int num) {
		List <ServerEntry> recentEntries;
		List <ServerEntry> vals = new ArrayList <ServerEntry> (entries.values ());
		Collections.sort (vals);
		if (vals.size () >= num) {
			recentEntries = vals.subList (0, num);
		} else {
			recentEntries = vals;
		}				
		return recentEntries;
	}

	/** Load the MRU list from file.
	 * 
	 */
	public void load () {
		entries = new HashMap <Integer, ServerEntry> ();
		
		// A slot is kept only when every key is present and last is above zero. Skipped slots are
		// not taken out of the free set.
		for (int i = 0; i < NUMBER_OF_ENTRIES; i++) {
			ServerEntry ent = null;
			String server = null;
			String stream = null;
			String user = null;
			String pass = null;
			boolean encrypted = false;
			long last = 0;
			String serverCheck = "server" + i;
			if (mruPrefs.contains (serverCheck)) {
				server = mruPrefs.getString (serverCheck, null);
				stream = mruPrefs.getString ("stream" + i, null);
				user = mruPrefs.getString ("user" + i, null);
				Credentials cred = findCredentials (server, user);
				pass = cred.password;
				encrypted = cred.encrypted;
				last = mruPrefs.getLong ("last" + i, 0);
				if (server != null && stream != null && user != null && pass != null && last > 0) {
					ent = new ServerEntry (this, i, server, stream, user, pass, last, encrypted);
					entries.put (i, ent);
					freeSlots.remove (i);
				}
			}
		}
	}
		
	/**
	 * The slot stays -1, so saveEntry reuses the slot of an entry with the same server, stream and
	 * user, refreshing its time.
	 */
	public void addServer (String server, String stream, String user, String pass, boolean encrypted) {
		ServerEntry newEntry = new ServerEntry (this, server, stream, user, pass, System.currentTimeMillis (), encrypted);
		saveEntry (newEntry);
	}
	
	public boolean saveEntry (ServerEntry entry) {	
		// First check for existing entry with same details
		if (entry.slot == -1) {
			// Look for existing entry
			for (ServerEntry compareEntry : entries.values ()) {
				if (compareEntry.server.equals (entry.server) 
						&& compareEntry.stream.equals (entry.stream)
						&& compareEntry.user.equals (entry.user)) {		
					entry.slot = compareEntry.slot;
					break;
				}
			}
		}
		
		// Only a new server, stream and user combination needs a slot. When all 100 are used, the
		// oldest entry (last in newest-first order) is evicted first to free its slot. Any free
		// slot may be picked, in HashSet order.
		if (entry.slot == -1) {
			// If no existing entry, free the least recently used slot when the list is full
			if (entries.size () == NUMBER_OF_ENTRIES) {
				List <ServerEntry> currentEntries = getAllSorted ();
				int last = currentEntries.size () - 1;
				ServerEntry targetEntry = currentEntries.get (last);
				removeEntry (targetEntry.slot);
			}
			
			// Work out new slot
			entry.slot = freeSlots.iterator ().next ();
			// Add to list of entries
			entries.put (entry.slot, entry);
			freeSlots.remove (entry.slot);
		} else {
			// Replace existing list entry
			entries.put (entry.slot, entry);
		}

		// Save new entry
		SharedPreferences.Editor editor = mruPrefs.edit ();
		editor.putString ("server" + entry.slot, entry.server);
		editor.putString ("stream" + entry.slot, entry.stream);
		editor.putString ("user" + entry.slot, entry.user);
		// Passwords are read from the server file on load. The encrypted flag is not written to
		// this file.
		editor.putString ("pass" + entry.slot, ""); // Do not save password here
		editor.putLong ("last" + entry.slot, entry.lastUsed);
		editor.commit ();
		return true;
	}
    
	public List <ServerEntry> getAllSorted () {
		ArrayList <ServerEntry> entryList = new ArrayList <ServerEntry> (entries.values ());
		Collections.sort (entryList);
		return entryList;
	}
	
	public void removeEntry (int slot) {

		ServerEntry entry = entries.remove (slot);
		if (entry != null) {
			// Slot can be reused
			freeSlots.add (entry.slot);
			
			// Remove existing entry
			SharedPreferences.Editor editor = mruPrefs.edit ();
			// Also clears keys that saveEntry never writes.
			editor.remove ("server" + entry.slot);
			editor.remove ("stream" + entry.slot);
			editor.remove ("user" + entry.slot);	
			editor.remove ("pass" + entry.slot);	
			editor.remove ("last" + entry.slot);	
			editor.remove ("encrypt" + entry.slot);
			editor.commit ();
		}
	}
}
