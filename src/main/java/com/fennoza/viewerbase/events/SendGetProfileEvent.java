/*
 * Event carrying a profile name; the source is a placeholder, so getSource() never yields the
 * name.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class SendGetProfileEvent extends EventObject
{
	
	public String profileName = null;
	
	public SendGetProfileEvent(String profileName) {
		super(new Object());
		this.profileName = profileName;
	}	
	
}
