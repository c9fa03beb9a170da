package com.fennoza.viewerbase;

/**
 * Callbacks identified by stream name, reporting availability changes and errors for that stream.
 */
public interface StreamEventListener {
	/** Signal to client that stream has become available. 
	 * 
	 * @param stream The stream.
	 */
	void onStreamInfo(String stream);
	/** Signal to client that stream is unavailable. 
	 * 
	 * @param stream The stream.
	 */
	void onStreamWarning(String stream);
	/** Signal to client that a stream error occurred. 
	 * 
	 * @param stream The stream.
	 */
	void onStreamError(String stream);
}
