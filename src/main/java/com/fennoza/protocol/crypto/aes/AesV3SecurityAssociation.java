/*
 * Passes family EV_AES_V3, so getAlgorithm gives names such as EV_AES_V3_256_NO_AUTH. Because that
 * name is signed and hashed, a V3 side completes negotiation only with another V3 peer.
 */
package com.fennoza.protocol.crypto.aes;

import com.fennoza.protocol.crypto.KeyVerifier;

/**
 * aes/AesV3SecurityAssociation.java
 * AES security association for EV_AES_V3_128, EV_AES_V3_256 and their _NO_AUTH forms. It
 * negotiates and encrypts as AesSecurityAssociation does; only its algorithm name, which the
 * negotiation signs and hashes, differs.
 */
public class AesV3SecurityAssociation extends AesSecurityAssociation {
	
	public AesV3SecurityAssociation(int saId, int keyBits, boolean auth, KeyVerifier verifier) {
		super(saId, keyBits, auth, verifier, "EV_AES_V3");
	}
}
