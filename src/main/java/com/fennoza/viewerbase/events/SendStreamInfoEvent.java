/*
 * Event wrapping a stream-info string, exposed only through a getter, with a placeholder Object as
 * source.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class SendStreamInfoEvent extends EventObject {
	
	private String streamInfo = null;
	
	public SendStreamInfoEvent(String streamInfo) {
		super(new Object());
		this.streamInfo = streamInfo;
	}
	
	public String getStreamInfo()
	{
		return this.streamInfo;
	}

}
