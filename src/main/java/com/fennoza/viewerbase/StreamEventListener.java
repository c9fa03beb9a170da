package com.fennoza.viewerbase;

/**
 * Callbacks identified by stream name, for the actions chosen on a stream in the list.
 */
public interface StreamEventListener {
	/** Signal to client to configure the stream's deep sleep. 
	 * 
	 * @param stream The stream.
	 */
	void configureDeepSleep(String stream);
	/** Signal to client to configure the stream. 
	 * 
	 * @param stream The stream.
	 */
	void configureStream(String stream);
	/** Signal to client to connect to the stream. 
	 * 
	 * @param stream The stream.
	 */
	void connectToEncoder(String stream);
}
