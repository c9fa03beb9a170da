/*
 * Receives byte counts for each control-channel send and read.
 */
package com.fennoza.protocol.control;

public interface ByteCountListener {

	public void onBytesWritten( int sent);
	public void onBytesRead( int received);
}
