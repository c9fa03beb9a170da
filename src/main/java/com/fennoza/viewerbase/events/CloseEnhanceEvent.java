/*
 * Marker event with no payload; a placeholder Object fills the required source.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class CloseEnhanceEvent extends EventObject
{	
	public CloseEnhanceEvent() {
		super(new Object());
	}
}
