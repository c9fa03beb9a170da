package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.CommandMessage;

/**
 * Receives one CommandMessage from the XML protocol.
 */
public interface XmlMessageListener {
	/** Call back message handler. 
	 * 
	 * @param message The CommandMessage that was received.
	 */
	void onMessage(CommandMessage message);
}
