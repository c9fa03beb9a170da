package com.fennoza.protocol.xml.commands.common.types;

/**
 * Class that holds a name value pair. Used in parts of the protocol.
 * 
 */
public class NameValue {
	/**
	 * Name
	 */
	public String name;
	/**
	 * Value
	 */
	public String value;

	/**
	 * Constructor.
	 */
	public NameValue() {
	}

	/**
	 * Constructor
	 */
	public NameValue(String name, String value) {
		// Neither argument is checked, so either may be null.
		this.name = name;
		this.value = value;
	}
}
