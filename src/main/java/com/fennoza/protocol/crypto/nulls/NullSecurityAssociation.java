package com.fennoza.protocol.crypto.nulls;

import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.xml.commands.SANegotiation;

/**
 * nulls/NullSecurityAssociation.java
 * This security association performs no encryption so it simply returns the
 * same size that it was given and copies the data unchanged.
 * 
 * When an instance of this class is finished negotiating, it is now
 * considered established and can be used.
 */
public class NullSecurityAssociation extends SecurityAssociation {
	
	/**
	 * Initializes the Null Security Association with the specified id.
	 * @param setId the unique identifier of this security association
	 */
	public NullSecurityAssociation(int setId){
		super(setId);
	}
	
	/**
	 * Simply returns the same size that was passed in.  Since no encryption
	 * is performed the size should be identical.
	 * @param plainTextSize the size of the plain text data
	 * @return the plainTextSize that was passed in
	 * @see com.fennoza.protocol.crypto.SecurityAssociation#getEncryptedSize(int)
	 */
	@Override
	public int getEncryptedSize(int plainTextSize)
	{
		// No header or padding is added. With TcpChannel's 2048-byte frame limit, a 5000-byte
		// message therefore goes out as 2048, 2048 and 904 bytes.
		return plainTextSize;
	}

	/**
	 * Since the Null Security Association doesn't do anything, this 
	 * "completes" the negotiation process by setting the association to
	 * established.
	 * @param response the response from a negotiate command.  This is
	 * 		ignored and should be null since no reply is required.
	 */
	@Override
	public SANegotiation negotiate(SANegotiation response)
	{
		// Negotiation finishes in a single step with no reply message; any response passed in is
		// ignored.
		established = true;
		return null;
	}

	/**
	 * "Encrypts" / copies the data given in the plain text byte array.  The
	 * same section of data that was given is returned without modification.
	 * @param plainText the data to be copied into a new buffer
	 * @param offset the start of the data to be copied
	 * @param length the length of the data to be copied
	 * @return a new buffer of the given length with the data copied from
	 * 		plainText.  The buffer is truncated to match length
	 * @see com.fennoza.protocol.crypto.SecurityAssociation#encrypt(byte[])
	 */
	@Override
	public byte[] encrypt(byte[] plainText, int offset, int length)
	{
		// Always a fresh array of exactly length bytes, so the caller may reuse plainText.
		// arraycopy throws IndexOutOfBoundsException if offset + length runs past plainText.
		byte[] encryptedData = new byte[length];
		System.arraycopy(
			plainText,
			offset,
			encryptedData,
			0,
			length
		);
		return encryptedData;
	}
	
	/**
	 * Simply returns the same size that was passed in.  Since no decrpytion
	 * is performed the size should be identical.
	 * @param cipherSize the size of the raw data received from the remote
	 * 		peer.
	 * @return the cipherSize that was passed in.
	 */
	@Override
	public int getDecryptedSize(int cipherSize)
	{
		return cipherSize;
	}

	/**
	 * Returns the given cipherText buffer unchanged.
	 * @param cipherText the received data.
	 * @return the same buffer that was passed in.
	 */
	@Override
	public byte[] decrypt(byte[] cipherText)
	{
		// The same array instance comes back, so later changes by either side are visible to both.
		return cipherText;
	}
	
	/**
	 * Returns a human readable string representing this security association.
	 * @return a string representing this security association.
	 */
	@Override
	public String toString()
	{
		return "Null Security";
	}
}
