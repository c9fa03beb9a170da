/*
 * Data-free event; a new Object is passed as the mandatory source.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class ConnectControlEvent extends EventObject {
	
	public ConnectControlEvent() {
		super(new Object());
	}

}
