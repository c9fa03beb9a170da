package com.fennoza.protocol.xml.codec;

/**
 * This class provides an interface for an implementation of an encoder.
 */
public abstract class Encoder
{
	/**
	 * Default constructor
	 */
	public Encoder()
	{
	}
	
	/**
	 * Encode the string 'txt' into a byte array
	 * @param txt the String to encode
	 * @return the byte array corresponding to 'txt'
	 */
	public abstract byte[] encode(String txt);
}
