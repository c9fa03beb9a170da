/*
 * Extends the protocol message handler with a callback that takes a CommandMessage and a
 * SelectionKey.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.CommandMessage;

import java.nio.channels.SelectionKey;

public interface MessageHandler extends com.fennoza.protocol.control.MessageHandler {
	
	public void handleMessage(CommandMessage response, SelectionKey key);

}
