/*
 * Event holding a target string that is also its source, so it cannot be null.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class SendKeyFrameEvent extends EventObject
{
	
	public String target = null;
	
	public SendKeyFrameEvent(String target) {
		super(target);
		this.target = target;
	}

}
