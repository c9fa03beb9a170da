/*
 * Holds a single insertion-ordered map of entries, which the constructor creates empty.
 */
package com.fennoza.protocol.xml.data;

import java.util.LinkedHashMap;

public class ServerSettings {
	public LinkedHashMap entries;

	public ServerSettings() {
		entries = new LinkedHashMap();
	}
}
