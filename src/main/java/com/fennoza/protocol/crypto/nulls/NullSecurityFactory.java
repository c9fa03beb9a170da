package com.fennoza.protocol.crypto.nulls;

import com.fennoza.protocol.crypto.CryptoModule;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.crypto.SecurityAssociation;

/**
 * nulls/NullSecurityFactory.java
 * Security factory for the NULL algorithm.  This serves as the catalog for
 * supported algorithms.
 */
public class NullSecurityFactory extends CryptoModule {
	/**
	 * The only name this factory offers.
	 */
	private static final String[] algorithms = new String[] {"NULL"};
	
	/**
	 * Returns true if the algorithm is NULL.  The NULL algorithm should work
	 * anywhere.
	 * @param algorithm the algorithm string to check requirements for
	 * @return true if the algorithm is exactly "NULL", false otherwise
	 */
	public static boolean checkRequirements(String algorithm)
	{
		// Case-sensitive here while createSA accepts any case, so "null" is rejected here but
		// still builds an association there. A null argument throws NullPointerException.
		return algorithm.equals("NULL");
	}
	
	/**
	 * Returns an array of strings representing all supported algorithms.
	 * @return an array of strings representing the supported algorithms.
	 */
	public static String[] getSupportedAlgorithms()
	{
		String[] ret = new String[algorithms.length];
		for (int i = 0; i < algorithms.length; i++){
			ret[i] = new String(algorithms[i]);
		}
		return algorithms;
	}
   	
   	/**
   	 * Creates the requested security association for the given algorithm.
   	 * @param algorithm the algorithm to negotiate with
   	 * @param id the unique identifer to reference this SA by.
   	 * @param verifier a verifier that is not used - the NULL security
   	 * 		association isn't protected by a password.
   	 * @return if the algorithm is supported the appropriate security
   	 * 		association is returned.  Otherwise, null is returned.
   	 */
	@Override
	public SecurityAssociation createSA(
		String algorithm,
		int id,
		KeyVerifier verifier
	) {
		SecurityAssociation sa = null;
		// Null algorithm
		sa = !algorithm.equalsIgnoreCase("NULL")? null :
			new NullSecurityAssociation(id);
		return sa;
	}
}
