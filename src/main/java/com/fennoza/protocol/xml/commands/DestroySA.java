/*
 * Names the destroy_s_a command; all reading and writing of sa_id, session and stream_name comes
 * from EncryptionCommand.
 */
package com.fennoza.protocol.xml.commands;

public class DestroySA extends EncryptionCommand {
	@Override
	public String getName() {
		return "destroy_s_a";
	}
}
