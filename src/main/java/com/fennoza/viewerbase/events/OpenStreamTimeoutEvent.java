/*
 * Event holding a target string, which also serves as the event source.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class OpenStreamTimeoutEvent extends EventObject {
	
	public String target;
	public OpenStreamTimeoutEvent(String target) {
		// A null target makes EventObject throw IllegalArgumentException.
		super(target);
		this.target = target;
	}

}
