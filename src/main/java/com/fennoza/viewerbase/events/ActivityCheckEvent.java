/*
 * Marker event with no data; its source is a fresh placeholder Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class ActivityCheckEvent extends EventObject
{
	
	public ActivityCheckEvent()
	{		
		super(new Object());
	}

}
