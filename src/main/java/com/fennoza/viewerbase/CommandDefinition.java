/*
 * An immutable label paired with one of two numbers, where a zero command means the aux number is
 * the one in use.
 */
package com.fennoza.viewerbase;

/** One entry of a CommandTables table: a label with a custom-command number or an aux number. */
public class CommandDefinition {
	private final String name;
	private final int command;
	private final int auxCommand;

	public CommandDefinition(String name, int command, int auxCommand) {
		this.name = name;
		this.command = command;
		this.auxCommand = auxCommand;
	}

	public String getName() {
		return name;
	}

	/** 0 when the custom-command number is set, 1 when the aux number is set. */
	public int getType() {
		// Only command decides: ("x", 0, 0) gives type 1, and a non-zero command gives type 0 even
		// when auxCommand is also set.
		return command != 0 ? 0 : 1;
	}

	public int getArgument() {
		return command != 0 ? command : auxCommand;
	}
}
