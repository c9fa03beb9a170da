/*
 * Marker event without data; its source is a placeholder Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class ControlConnectTimeoutEvent extends EventObject {
	
	public ControlConnectTimeoutEvent() {
		super(new Object());
	}

}
