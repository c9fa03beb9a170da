package com.fennoza.protocol.xml.codec;

import com.fennoza.protocol.xml.XmlProtocolException;

/**
 * This class provides an interface for an implementation of a decoder.
 */
public interface Decoder
{
	/**
	 * Decode the byte array 'data' from index 'position' of size 'length' into a String
	 * @param data the data to decode
	 * @param position the start position of the data to be decoded
	 * @param length length of the data to be decoded
	 * @return the decoded data
	 * @throws XmlProtocolException if the data cannot be decoded
	 */
	String decode(byte[] data, int position, int length) throws XmlProtocolException;
}
