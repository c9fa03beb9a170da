/*
 * Event carrying one target string, used both as the source and as a field.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class ContinueConnectEvent extends EventObject
{
	public String target;
	public ContinueConnectEvent(String target)
	{		
		// EventObject rejects a null source, so a null target throws IllegalArgumentException
		// here.
		super(target);
		this.target = target;
	}

}
