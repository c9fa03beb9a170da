/*
 * Event bundling a stream id, server address and session id, with the stream id doubling as the
 * event source.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class SendGetStreamEvent extends EventObject
{
	
	public String streamId = null;
	public String serverAddress = null;
	
	public String sessionId = null;
	
	public SendGetStreamEvent(String streamId, String serverAddress, String sessionId)
	{		
		// EventObject refuses a null source, so streamId must be non-null, while serverAddress and
		// sessionId may be null.
		super(streamId);
		this.streamId = streamId;	
		this.serverAddress = serverAddress;
		this.sessionId = sessionId;
	}
	
}
