/*
 * Holds one saved server connection (server, stream, user, password, last-used time, flag and slot
 * number) owned by a ServerMruList. Its natural ordering puts the newest lastUsed first, so
 * sorting a list gives most-recently-used order. Equality considers only server, stream, user and
 * password.
 */
package com.fennoza.viewerbase;

import java.text.DateFormat;
import java.util.Date;

public class ServerEntry implements Comparable {
	public int slot;
	public String server;
	public String stream;
	public String user;
	public String pass;
	public long lastUsed;
	public boolean encrypted;
	
	final ServerMruList owner;
	
	public ServerEntry (ServerMruList owner, int slot, String server, String stream, String user, String pass, long lastUsed, boolean encrypted) {
		this.owner = owner;
		this.slot = -1;
		this.slot = slot;
		this.server = server;
		this.stream = stream;
		this.user = user;
		this.pass = pass;
		this.lastUsed = lastUsed;
		this.encrypted = encrypted;
	}

	public ServerEntry (ServerMruList owner, String server, String stream, String user, String pass, long lastUsed, boolean encrypted) {
		this (owner, -1 /* slot not yet assigned */, server, stream, user, pass, lastUsed, encrypted);
	}
	
	public int compareLastUsed (ServerEntry other) {
		if (lastUsed == other.lastUsed) return 0;
		// The result is inverted so that newer times come first: lastUsed 200 against 100 returns
		// -1, and 100 against 200 returns 1.
		return (lastUsed < other.lastUsed) ? 1 : -1;
	}

	@Override
	public int compareTo (Object arg0) {
		// Casts without checking, so comparing against a non-ServerEntry throws
		// ClassCastException.
		return compareLastUsed ((ServerEntry) arg0);
	}
	
	@Override
	public boolean equals (Object o) {
		// Slot, lastUsed and the encrypted flag are ignored, so two entries saved at different
		// times can still be equal.
		if (o == null) return false;
		if (!(o instanceof ServerEntry)) return false;
		ServerEntry entry = (ServerEntry) o;
		if (server.equals (entry.server) 
			&& stream.equals (entry.stream)
			&& user.equals (entry.user) 
			&& pass.equals (entry.pass)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toString () {
		return stream + " @ " + server + " " + user + ":" + pass + " " + DateFormat.getInstance ().format (new Date (lastUsed));
	}
}
