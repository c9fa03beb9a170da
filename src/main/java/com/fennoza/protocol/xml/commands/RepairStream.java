/*
 * Inherits all of OpenStream's fields, parsing and writing unchanged.
 */
package com.fennoza.protocol.xml.commands;

/**
 * Sent by the server to reopen a stream channel; only the wire name differs from OpenStream.
 */
public class RepairStream extends OpenStream {

	@Override
	public String getName() {
		return "repair_stream";
	}
}
