/*
 * Holds one configured server: its address, stream, credentials, flags and storage row. Entries
 * sort case-insensitively by address and display as that address.
 */
package com.fennoza.viewerbase;

/**
 * Represents an entry in the list of server URLs that users can configure.
 *
 */
public class ServerEntry2 implements Comparable {
	public String server = null;
	public String stream = null;
	public String username = null;
	public String password = null;
	public boolean autoConnect = false;
	public boolean rememberPassword = false;
	public String displayName = null;
	/**
	 * Stays -1 unless the constructor's rowid sets it; ServerSaveClickListener passes the edit
	 * activity's rowId here.
	 */
	public int index=-1;
	public String key;

	/**
	 * Note the argument order, with rememberPassword before autoConnect. ServerSaveClickListener
	 * passes the encryption checkbox in the autoConnect position.
	 */
	public ServerEntry2(String server, String stream, String username,
			String password, boolean rememberPassword, boolean autoConnect, String displayName, String key, int rowid) {
		this.server = server;
		this.stream = stream;
		this.username = username;
		this.password = password;
		this.rememberPassword=rememberPassword;
		this.index=rowid;
		this.autoConnect=autoConnect;
		this.displayName=displayName;
		this.key=key;
	}

	@Override
	public int compareTo(Object y) {
		// Only another ServerEntry2 can be compared; any other argument throws
		// IllegalArgumentException.
		if (!(y instanceof ServerEntry2))
			throw new IllegalArgumentException();
		
		// A null address on either side returns -1 whatever the order, so two entries with null
		// addresses each report being less than the other.
		if (server==null || ((ServerEntry2)y).server==null)
			return -1;
		
		// For example, "Alpha" against "beta" compares "alpha" with "beta" and gives a negative
		// result.
		return server.toLowerCase().compareTo(((ServerEntry2)y).server.toLowerCase());
	}

	@Override
	public String toString() {
		// Returns null when no address was set.
		return server;
	}
}
