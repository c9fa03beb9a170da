package com.fennoza.protocol.crypto.aes;

import com.fennoza.protocol.crypto.CryptoModule;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.utils.logging.Loggers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes/AesSecurityFactory.java
 * Security factory for AES algorithms.  This serves as the catalog for the
 * supported algorithms.
 */
public class AesSecurityFactory extends CryptoModule {
	/**
	 * Catalog returned by getSupportedAlgorithms. Every name here also needs a branch in
	 * checkRequirements and in createSA, or it is offered but reports false or yields a null
	 * association.
	 */
	private static final String[] algorithms = new String[] {
		"EV_AES_128", "EV_AES_256", "EV_AES_128_NO_AUTH", "EV_AES_256_NO_AUTH", "EV_AES_V2_128",
		"EV_AES_V2_256", "EV_AES_V2_128_NO_AUTH", "EV_AES_V2_256_NO_AUTH", "EV_AES_V3_128",
		"EV_AES_V3_256", "EV_AES_V3_128_NO_AUTH", "EV_AES_V3_256_NO_AUTH"
	};
	
	/**
	 * Determines if the algorithm specified can be used on the current
	 * platform.  Platforms missing the strong policy files will not be able
	 * to perform AES/256 operations. <br>
	 * Supported algorithms:
	 * <li> EV_AES_128{,_NO_AUTH} </li>
	 * <li> EV_AES_V2_128{,_NO_AUTH} </li>
	 * <li> EV_AES_V3_128{,_NO_AUTH} </li>
	 * <li> EV_AES_256{,_NO_AUTH} </li>
	 * <li> EV_AES_V2_256{,_NO_AUTH} </li>
	 * <li> EV_AES_V3_256{,_NO_AUTH} </li>
	 * @param algorithm the string representing the algorithm to try.
	 * @return true if the algorithm can be used, false if the platform lacks
	 *  	the necessary policy files.
	 */
	public static boolean checkRequirements(String algorithm)
	{
		// Names that match neither list stay false, so unknown algorithms are reported as
		// unusable. Matching here ignores case, unlike createSA, so "ev_aes_128" passes this check
		// but createSA returns null for it.
		boolean requirementsMet = false;
		
		// For 128-bit we should be fine on any platform.  256 bit requires
		// a check based on installed policy libraries.
		if (algorithm.equalsIgnoreCase("EV_AES_256") ||
			algorithm.equalsIgnoreCase("EV_AES_256_NO_AUTH") ||
			algorithm.equalsIgnoreCase("EV_AES_V2_256") ||
			algorithm.equalsIgnoreCase("EV_AES_V2_256_NO_AUTH") ||
			algorithm.equalsIgnoreCase("EV_AES_V3_256") ||
			algorithm.equalsIgnoreCase("EV_AES_V3_256_NO_AUTH")) {
			try
			{
				// 32 bytes is a 256-bit key. Only the key length is being probed; nothing is ever
				// encrypted with it.
				byte[] key = new byte[32];
				SecretKeySpec aesKey = new SecretKeySpec(key, 0, 32, "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
				// On a JRE whose policy caps AES key size, init throws InvalidKeyException, so
				// reaching the next line means 256-bit keys are allowed.
				cipher.init(Cipher.ENCRYPT_MODE, aesKey);
				requirementsMet = true;
			} catch(InvalidKeyException e) {
				// Any failure of the probe marks all 256-bit variants as unusable instead of
				// propagating.
				requirementsMet = false;
			} catch (NoSuchAlgorithmException e) {
				requirementsMet = false;
			} catch (NoSuchPaddingException e) {
				requirementsMet = false;
			}
		} else if (algorithm.equalsIgnoreCase("EV_AES_128")
			|| algorithm.equalsIgnoreCase("EV_AES_128_NO_AUTH")
			|| algorithm.equalsIgnoreCase("EV_AES_V2_128")
			|| algorithm.equalsIgnoreCase("EV_AES_V2_128_NO_AUTH")
			|| algorithm.equalsIgnoreCase("EV_AES_V3_128")
			|| algorithm.equalsIgnoreCase("EV_AES_V3_128_NO_AUTH"))
		{
			// Assume that AES128 should be OK
			requirementsMet = true;
		}
		
		return requirementsMet;
	}
	
	/**
	 * Returns an array of strings representing each supported negotiation
	 * algorithm.
	 * @return Array of strings representing the algorithms.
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
	 * Initialises the known AES security modes.
	 */
	public static void init()
	{
		// Runs the static setup of each of the three association families that createSA can build.
		AesSecurityAssociation.initialise();
		AesV2SecurityAssociation.initialise();
		AesV3SecurityAssociation.initialise();
	}
	
	/**
	 * Creates a class that implements the SecurityAssociation interface based
	 * on the algorithm String supplied.  Note: algorithm matching is case
	 * sensitive.
	 * 
	 * Supported algorithms:
	 * <li> EV_AES_128{,_NO_AUTH} </li>
	 * <li> EV_AES_V2_128{,_NO_AUTH} </li>
	 * <li> EV_AES_V3_128{,_NO_AUTH} </li>
	 * <li> EV_AES_256{,_NO_AUTH} </li>
	 * <li> EV_AES_V2_256{,_NO_AUTH} </li>
	 * <li> EV_AES_V3_256{,_NO_AUTH} </li>
	 * 
	 * @param algorithm the name of the cryptographic algorithm to try.
	 * @param id the unique identifier for the created security association
	 * @param verifier the key verifier passed to the created security
	 * 		association
	 * @return a <code>SecurityAssociation</code> object if the specified
	 * 		algorithm is supported and <code>null</code> if it is not
	 * @see SecurityAssociation
	 */
	@Override
	public SecurityAssociation createSA(
		String algorithm,
		int id,
		KeyVerifier verifier
	) {
		SecurityAssociation sa = null;
		// AES
		try
		{
		// Exact, case-sensitive match; an unlisted name falls through to null. The number is the
		// key size in bits, and the _NO_AUTH names pass false as the third argument.
		sa =
			algorithm.equals("EV_AES_128")? new AesSecurityAssociation(id, 128, true, verifier) :
			algorithm.equals("EV_AES_256")? new AesSecurityAssociation(id, 256, true, verifier) :
			algorithm.equals("EV_AES_128_NO_AUTH")?
				new AesSecurityAssociation(id, 128, false, verifier) :
			algorithm.equals("EV_AES_256_NO_AUTH")?
				new AesSecurityAssociation(id, 256, false, verifier) :
			algorithm.equals("EV_AES_V2_128")? new AesV2SecurityAssociation(id, 128, true, verifier) :
			algorithm.equals("EV_AES_V2_256")? new AesV2SecurityAssociation(id, 256, true, verifier) :
			algorithm.equals("EV_AES_V2_128_NO_AUTH")?
				new AesV2SecurityAssociation(id, 128, false, verifier) :
			algorithm.equals("EV_AES_V2_256_NO_AUTH")?
				new AesV2SecurityAssociation(id, 256, false, verifier) :
			algorithm.equals("EV_AES_V3_128")? new AesV3SecurityAssociation(id, 128, true, verifier) :
			algorithm.equals("EV_AES_V3_256")? new AesV3SecurityAssociation(id, 256, true, verifier) :
			algorithm.equals("EV_AES_V3_128_NO_AUTH")?
				new AesV3SecurityAssociation(id, 128, false, verifier) :
			algorithm.equals("EV_AES_V3_256_NO_AUTH")?
				new AesV3SecurityAssociation(id, 256, false, verifier) :
			null;
		}
		catch(Exception e)
		{
			// A constructor failure is logged and turned into a null return, the same result a
			// caller gets for an unsupported name.
			Loggers.getLogger().warning(
				"Got exception while creating SA: " + algorithm +
				", " + e.getMessage());
			sa = null;
		}
		return sa;
	}
}
