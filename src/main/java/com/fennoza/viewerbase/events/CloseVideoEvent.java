/*
 * Marker event without fields; the source is a newly created placeholder Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class CloseVideoEvent extends EventObject {
	
	public CloseVideoEvent() {
		super(new Object());
	}

}
