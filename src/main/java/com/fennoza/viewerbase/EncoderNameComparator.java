/*
 * Orders EncoderData objects by name, ignoring case, for sorting lists of encoders.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.data.EncoderData;

import java.util.Comparator;

class EncoderNameComparator implements Comparator {
	final ServerLink serverLink;

	EncoderNameComparator(ServerLink serverLink) {
		this.serverLink=serverLink;
	}

	/**
	 * Both names are lowercased before comparing, so "Cam" and "cam" give 0 and "b" sorts after
	 * "A". A null name throws NullPointerException.
	 */
	public int compareByName(EncoderData e1, EncoderData e2) {
		return e1.name.toLowerCase().compareTo(e2.name.toLowerCase());
	}

	/**
	 * Casts both arguments, so anything that is not an EncoderData throws ClassCastException.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((EncoderData)o1, (EncoderData)o2);
	}
	
}
