/*
 * Payload-free marker event whose required source is a brand-new Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class DelayedFinishEvent extends EventObject {
	
	public DelayedFinishEvent() {
		super(new Object());
	}

}
