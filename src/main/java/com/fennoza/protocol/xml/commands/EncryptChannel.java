/*
 * Names the encrypt_channel command; all parameter handling comes from EncryptionCommand.
 */
package com.fennoza.protocol.xml.commands;

public class EncryptChannel extends EncryptionCommand {
	@Override
	public String getName() {
		return "encrypt_channel";
	}
}
