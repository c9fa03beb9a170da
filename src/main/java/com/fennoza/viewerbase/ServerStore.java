/*
 * Keeps up to 100 saved servers as numbered slots in the TVIViewerServerList preferences and
 * mirrors them in memory as a map from slot index to ServerEntry2. Slot i is a group of keys
 * ending in i. load() rebuilds the map from those keys, while saveServer() and removeServer()
 * write changes back and track unused indexes in freeIds. Removing a server also deletes its
 * entries from the separate TVIViewerMRUList preferences. getServers() returns a sorted copy for
 * display.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerStore {
	/**
	 * Bounds the slot indexes 0 to 99 scanned on load and the MRU indexes scanned on removal.
	 */
	private static final int MAX_SERVERS = 100;

	private Map<Integer,ServerEntry2> servers;
	private SharedPreferences serverPrefs;
	private SharedPreferences mruPrefs;
	/**
	 * Holds the unused slot indexes; it starts with all of 0 to 99 and shrinks as load() and
	 * saveServer() claim slots.
	 */
	private Set<Integer> freeIds;
	public HashMap<String,ServerEntry2> serverIndex;

	public ServerStore(Context context) {
		servers = new HashMap<Integer,ServerEntry2>();
		serverPrefs = null;
		mruPrefs = null;
		freeIds = null;
		serverIndex = new HashMap<String ,ServerEntry2>();

		serverPrefs = context.getSharedPreferences("TVIViewerServerList", Context.MODE_PRIVATE);
		mruPrefs = context.getSharedPreferences("TVIViewerMRUList", Context.MODE_PRIVATE);
		freeIds = new HashSet<Integer>();
		for (int i = 0; i < MAX_SERVERS; i++) {
			freeIds.add(i);
		}
		
		// freeIds must be filled before load() runs, so that load() can remove the slots it finds.
		load();
	}

	public void load()
	{
		ServerEntry2 entry;
		// The map is replaced rather than merged, so slots no longer in preferences drop out.
		servers = new HashMap<Integer,ServerEntry2>();

		for (int i = 0; i < MAX_SERVERS; i++)
		{
			if (serverPrefs.contains("SERVER-server" + i))
			{
				String server = serverPrefs.getString("SERVER-server" + i, null);
				String key = serverPrefs.getString("SERVER-servername" + i, null);
				String username = serverPrefs.getString("SERVER-user" + i, null);
				String password = serverPrefs.getString("SERVER-pass" + i, null);
				boolean encrypted = serverPrefs.getBoolean("SERVER-encrypt" + i, false);
				String displayName = serverPrefs.getString("SERVER-key" + i, null);
				String id = serverPrefs.getString("SERVER-id" + i, null);

				// A slot missing its address, user or password value is skipped, and its index
				// stays in freeIds.
				if (server != null && username != null && password != null)
				{
					entry = new ServerEntry2(
							server,
							key,
							username,
							password,
							!password.equals(""),
							encrypted,
							displayName,
							id,
							i);

					servers.put(i,  entry);

					freeIds.remove(i);
				}
			}
		}
	}

	/**
	 * position is a slot index (ServerEntry2.index), not a list position. Deletes the slot's keys
	 * and every MRU entry with the same address and user. The slot index is put back into
	 * freeIds.
	 */
	public void removeServer(int position)
	{
		String addr = servers.get(position).server;
		String user = servers.get(position).username;
		ServerEntry2 removeEntry = servers.remove(position);
		if (removeEntry != null)
		{
			SharedPreferences.Editor editor = serverPrefs.edit();
			editor.remove("SERVER-server" + removeEntry.index);
			editor.remove("SERVER-servername" + removeEntry.index);
			editor.remove("SERVER-user" + removeEntry.index);
			editor.remove("SERVER-pass" + removeEntry.index);
			editor.remove("SERVER-encrypt" + removeEntry.index);
			editor.remove("SERVER-key" + removeEntry.index);
			editor.remove("SERVER-id" + removeEntry.index);
			editor.commit();
			freeIds.add(removeEntry.index);

			// drop the most-recently-used entries of the removed server
			SharedPreferences.Editor mruEditor = mruPrefs.edit();
			// Checks each MRU index from 0 to 99 and removes all six keys of every entry whose
			// address and user equal the removed server's.
			for (int i = 0; i < MAX_SERVERS; i++)
			{
				if (mruPrefs.contains("server" + i))
				{
					String server = mruPrefs.getString("server" + i, null);
					String mruUser = mruPrefs.getString("user" + i, null);
					if (server != null && server.equals(addr) && mruUser.equals(user))
					{
						mruEditor.remove("server" + i);
						mruEditor.remove("stream" + i);
						mruEditor.remove("user" + i);
						mruEditor.remove("pass" + i);
						mruEditor.remove("last" + i);
						mruEditor.remove("encrypt" + i);
					}
				}
			}
			// All MRU removals are written in one commit after the scan.
			mruEditor.commit();
		}
	}


	public boolean saveServer(ServerEntry2 entry)
	{
		// An index of -1 marks a new entry that needs a free slot; any other index overwrites that
		// existing slot.
		if (entry.index == -1)
		{
			if (servers.size() == MAX_SERVERS)
			{
				// table is full
				return false;
			}

			// Takes whichever free index the HashSet yields first, because its order is
			// unspecified; after slots 0 and 1 are used, a new entry is not guaranteed to get 2.
			entry.index = freeIds.iterator().next();
			servers.put(entry.index, entry);
			
			freeIds.remove(entry.index);
		}
		else
		{
			ServerEntry2 oldEntry = servers.get(entry.index);
			// A null key or display name on an edited entry keeps the old slot's value, so callers
			// may leave these unset.
			if (entry.key == null)
			{
				entry.key = oldEntry.key;
			}
			if (entry.displayName == null)
			{
				entry.displayName = oldEntry.displayName;
			}
			servers.put(entry.index, entry);
		}

		SharedPreferences.Editor editor = serverPrefs.edit();
		editor.putString("SERVER-server" + entry.index, entry.server);
		editor.putString("SERVER-user" + entry.index, entry.username);
		// When the password is not to be remembered, an empty string is stored instead, so load()
		// still finds the pass key and keeps the slot.
		if (entry.rememberPassword)
		{
			editor.putString("SERVER-pass" + entry.index, entry.password);
		}
		else
		{
			editor.putString("SERVER-pass" + entry.index, "");
		}
		editor.putBoolean("SERVER-encrypt" + entry.index, entry.autoConnect);
		editor.putString("SERVER-key" + entry.index, entry.displayName);
		editor.putString("SERVER-id" + entry.index, entry.key);
		editor.commit();

		return true;
	}

	/**
	 * Linear scan returning the first entry with exactly this address; map order is unspecified,
	 * so with duplicate addresses any of the matches may be returned.
	 */
	public ServerEntry2 findByAddress(String address)
	{
		ServerEntry2 entry = null;
		Iterator<ServerEntry2> i = servers.values().iterator();
		while (i.hasNext())
		{
			entry = i.next();
			if (entry.server != null && entry.server.equals(address))
			{
				return entry;
			}
		}

		return null;
	}

	/**
	 * Same scan by key; entries with a null key never match.
	 */
	public ServerEntry2 findById(String key)
	{
		ServerEntry2 server;
		Iterator<ServerEntry2> i = servers.values().iterator();
		while (i.hasNext())
		{
			server = i.next();
			if (server.key != null && server.key.equals(key))
			{
				return server;
			}
		}

		return null;
	}

	public List<ServerEntry2> getServers()
	{
		// Returns a new list ordered by ServerEntry2's compareTo; the list is new, but it holds
		// the same entry objects as the map.
		List<ServerEntry2> serverArray = new ArrayList<ServerEntry2>(servers.values());
		Collections.sort(serverArray);

		return serverArray;
	}

}
