/*
 * Data-free marker event whose source is a new, otherwise unused Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class CloseControlEvent extends EventObject
{
	
	public CloseControlEvent() {
		super(new Object());
	}

}
