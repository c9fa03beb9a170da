/*
 * One instance can play either side of the negotiation. Its first negotiate call picks client or
 * server by whether server_key is present, and each later call moves a small state machine
 * forward. Values needed by the next round (hello text, signature, private key, master key) are
 * kept in fields between calls. setupKeys turns the secret into the ciphers, keys and MACs for
 * each direction, and only after that do encrypt and decrypt work; both refuse to run until
 * established is set. The Cipher and Mac objects are shared by all callers, so each message locks
 * its cipher for the whole init, process and MAC sequence.
 */
package com.fennoza.protocol.crypto.aes;

import com.fennoza.protocol.crypto.CryptoException;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.crypto.NegotiationException;
import com.fennoza.protocol.crypto.SecureRandomSource;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.utils.crypto.RsaKeys;
import com.fennoza.utils.random.Base64Decoder;
import com.fennoza.utils.random.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes/AesSecurityAssociation.java
 * AES security association (EV_AES_128, EV_AES_256 and their _NO_AUTH forms).
 * 
 * Negotiation, after the offer/accept that CryptoManager handles. Every field is a plain string
 * in the SANegotiation parameters (binary values in Base64), so either side can be played by this
 * class:
 * <ol>
 * <li> server -> client: <code>server_id</code>, <code>server_key</code> (the RSA public key as
 * 		RsaKeys encodes it), <code>server_nonce</code> (32 random bytes) and <code>signature</code>
 * 		(SHA256withRSA over the algorithm name and these three fields). The server side sends this
 * 		when its association is started with an empty message, as CryptoManager does after an
 * 		accept; it uses the basic_crypto_id, local_public_rsa_key and local_private_rsa_key
 * 		settings.</li>
 * <li> client -> server: <code>client_nonce</code> (32 random bytes), <code>session_key</code> (a
 * 		32 byte secret encrypted with the server key, RSA/OAEP) and <code>client_proof</code>. The
 * 		client first checks the signature and then the key through its KeyVerifier: a server with
 * 		no stored key goes to verifyNewServerKey, a key other than the stored one to
 * 		verifyServerKeyChange; a refusal throws NegotiationException.</li>
 * <li> server -> client: <code>server_proof</code>. The server is established once the client
 * 		proof matches, the client once the server proof matches.</li>
 * </ol>
 * The secret and a hash of every field above give a master key; HMAC-SHA256 of the master key
 * with fixed labels gives the keys for each direction and the two proofs.
 * 
 * Each message is IV (16 bytes), AES/CBC/PKCS5Padding ciphertext and, unless the association is
 * a _NO_AUTH one, an HMAC-SHA256 of IV and ciphertext (32 bytes).
 */
public class AesSecurityAssociation extends SecurityAssociation {
	
	/**
	 * Negotiation states; established is set beside the last one.
	 */
	private static final int STATE_NEW = 0;
	/**
	 * STATE_NEW leads to CLIENT_WAIT_PROOF on the client or SERVER_WAIT_KEY on the server, and
	 * both end in STATE_DONE, after which any further negotiate call is refused.
	 */
	private static final int STATE_CLIENT_WAIT_PROOF = 1;
	private static final int STATE_SERVER_WAIT_KEY = 2;
	private static final int STATE_DONE = 3;
	
	/**
	 * Sizes in bytes. The size formulas below also rely on 16 as the AES block size, and MAC_SIZE
	 * is the length of an HMAC-SHA256 output.
	 */
	private static final int IV_SIZE = 16;
	private static final int MAC_SIZE = 32;
	private static final int NONCE_SIZE = 32;
	private static final int SECRET_SIZE = 32;
	
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String MAC = "HmacSHA256";
	private static final String KEY_CIPHER = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	private static final String SIGNATURE = "SHA256withRSA";
	
	/**
	 * family, keyBits and auth together make up getAlgorithm, which goes into the signed hello
	 * text, so they must match the peer's values.
	 */
	private final String family;
	private final int keyBits;
	private final boolean auth;
	private final KeyVerifier verifier;
	
	/**
	 * serverSide is set in serverHello or clientKeyExchange before setupKeys runs, because it
	 * decides which labels name the sending direction and which the receiving one.
	 */
	private int state = STATE_NEW;
	private boolean serverSide;
	// kept between the rounds
	private String helloText;
	/**
	 * helloText and signatureText go into the master-key transcript in setupKeys. privateKey is
	 * held only from serverHello until a successful serverFinish, and master is the HMAC key that
	 * derive uses.
	 */
	private String signatureText;
	private PrivateKey privateKey;
	private byte[] master;
	
	/**
	 * These are created by setupKeys and stay null until then, which is why encrypt and decrypt
	 * check established first. The two Macs stay null for _NO_AUTH associations.
	 */
	private Cipher encryptCipher;
	private Cipher decryptCipher;
	private SecretKeySpec encryptKey;
	private SecretKeySpec decryptKey;
	private Mac encryptMac;
	private Mac decryptMac;
	
	/**
	 * Creates an EV_AES association.
	 * @param saId the unique identifier of this security association
	 * @param keyBits AES key size, 128 or 256
	 * @param auth false for the _NO_AUTH algorithms, whose messages carry no HMAC
	 * @param verifier checks the server key on the client side
	 */
	public AesSecurityAssociation(int saId, int keyBits, boolean auth, KeyVerifier verifier) {
		this(saId, keyBits, auth, verifier, "EV_AES");
	}
	
	/**
	 * @param family the algorithm name without key size and _NO_AUTH, e.g. EV_AES_V2. It is part
	 * 		of the signed and hashed negotiation, so the two sides must run the same algorithm.
	 */
	protected AesSecurityAssociation(int saId, int keyBits, boolean auth, KeyVerifier verifier,
		String family) {
		super(saId);
		// setupKeys cuts keyBits / 8 bytes, 16 or 32, from a 32-byte HMAC output, so only these
		// two sizes fit.
		if (keyBits != 128 && keyBits != 256) {
			throw new IllegalArgumentException("AES key size must be 128 or 256: " + keyBits);
		}
		this.family = family;
		this.keyBits = keyBits;
		this.auth = auth;
		this.verifier = verifier;
	}
	
	/**
	 * Seeds the shared random source, which can be slow, when the module is registered rather than
	 * during the first negotiation. V2 and V3 inherit it.
	 */
	public static void initialise() {
		SecureRandomSource.getRandom();
	}
	
	/**
	 * Creates a new RSA key pair for the server side of the negotiation and stores it in the
	 * local_public_rsa_key (RsaKeys encoding) and local_private_rsa_key (PKCS#8) settings, both in
	 * Base64.
	 */
	public static void createLocalKey(int bits) throws GeneralSecurityException {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(bits, random());
		KeyPair pair = gen.generateKeyPair();
		ByteEncoder b64enc = new ByteEncoder();
		// serverHello sends the public key string unchanged as server_key and reads the private
		// key back with PKCS8EncodedKeySpec, so both encodings must stay as written here.
		ServerConfig.setSetting("local_public_rsa_key",
			b64enc.encode(RsaKeys.encodePublicKey((RSAPublicKey)pair.getPublic())));
		ServerConfig.setSetting("local_private_rsa_key", b64enc.encode(pair.getPrivate().getEncoded()));
	}
	
	/**
	 * The algorithm name this association runs, e.g. EV_AES_V2_256_NO_AUTH.
	 */
	public String getAlgorithm() {
		// For example, family EV_AES with 256 bits and auth false gives EV_AES_256_NO_AUTH.
		return family + "_" + keyBits + (auth ? "" : "_NO_AUTH");
	}
	
	@Override
	public synchronized SANegotiation negotiate(SANegotiation sa) throws NegotiationException {
		Map params = sa.getParameters();
		Map reply;
		try {
			// The first message decides the role: one carrying server_key makes this side the
			// client, and anything else, including an empty parameter map, makes it the server.
			// state is assigned only after the round's method returns, so a round that throws
			// leaves the state unchanged.
			if (state == STATE_NEW && params.containsKey("server_key")) {
				reply = clientKeyExchange(params);
				state = STATE_CLIENT_WAIT_PROOF;
			} else if (state == STATE_NEW) {
				reply = serverHello();
				state = STATE_SERVER_WAIT_KEY;
			} else if (state == STATE_SERVER_WAIT_KEY) {
				reply = serverFinish(params);
				state = STATE_DONE;
				established = true;
			} else if (state == STATE_CLIENT_WAIT_PROOF) {
				// The client's last round compares the received proof with its own derivation of
				// the server proof and sends nothing back.
				byte[] proof = decodeParam(params, "server_proof");
				if (!MessageDigest.isEqual(proof, derive("server proof"))) {
					throw new NegotiationException("Server proof doesn't match, SA: " + saId);
				}
				reply = null;
				state = STATE_DONE;
				established = true;
			} else {
				throw new NegotiationException("SA negotiation already finished: " + saId);
			}
		} catch(GeneralSecurityException ex) {
			// Any JCA failure during a round, such as an OAEP decryption error, is passed on as a
			// NegotiationException that carries only the message text.
			throw new NegotiationException("SA negotiation failed: " + saId + ", " + ex.getMessage());
		}
		
		// The reply echoes the incoming transaction and session ids. A null reply, as in the
		// client's last round, means no message is sent.
		SANegotiation ret = null;
		if (reply != null) {
			ret = new SANegotiation();
			ret.setSaId(saId);
			ret.setTransactionId(sa.getTransactionId());
			ret.setSessionId(sa.getSessionId());
			ret.setParameters(reply);
		}
		return ret;
	}
	
	/**
	 * Server side, first round: sends the local key, signed.
	 */
	private Map serverHello() throws NegotiationException, GeneralSecurityException {
		// All three settings are read again on every negotiation. The private key is parsed each
		// time and kept in privateKey for serverFinish.
		String serverId = ServerConfig.getSetting("basic_crypto_id");
		String publicKey = ServerConfig.getSetting("local_public_rsa_key");
		String privateText = ServerConfig.getSetting("local_private_rsa_key");
		if (publicKey == null || publicKey.length() == 0 || privateText == null || privateText.length() == 0) {
			throw new NegotiationException("No local RSA key to negotiate with, SA: " + saId);
		}
		byte[] privateBytes = new Base64Decoder().decode(privateText);
		if (privateBytes == null) {
			throw new NegotiationException("Bad local RSA key, SA: " + saId);
		}
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateBytes));
		serverSide = true;
		
		Map reply = new HashMap();
		reply.put("server_id", serverId);
		reply.put("server_key", publicKey);
		reply.put("server_nonce", new ByteEncoder().encode(randomBytes(NONCE_SIZE)));
		// The hello text is built before signature is added to the map, so the signature covers
		// only the algorithm, id, key and nonce. The client rebuilds the same text from the
		// strings it receives.
		helloText = helloText(reply);
		Signature sig = Signature.getInstance(SIGNATURE);
		sig.initSign(privateKey);
		sig.update(utf8(helloText));
		signatureText = new ByteEncoder().encode(sig.sign());
		reply.put("signature", signatureText);
		return reply;
	}
	
	/**
	 * Client side: checks the server key, then sends a new secret encrypted with it.
	 */
	private Map clientKeyExchange(Map params) throws NegotiationException, GeneralSecurityException {
		// The Base64 strings are kept exactly as received, because helloText and the verifier
		// compare these strings. The decoded bytes are used for the key, the signature and the
		// fingerprint.
		String serverId = (String)params.get("server_id");
		String keyData = (String)params.get("server_key");
		signatureText = (String)params.get("signature");
		byte[] keyBytes = decodeParam(params, "server_key");
		byte[] sigBytes = decodeParam(params, "signature");
		// server_nonce is decoded only to reject a missing or unreadable value; it enters the
		// hello text as a string.
		decodeParam(params, "server_nonce");
		if (serverId == null) {
			throw new NegotiationException("Missing server_id, SA: " + saId);
		}
		PublicKey serverKey;
		try {
			serverKey = RsaKeys.decodePublicKey(keyBytes);
		} catch(RuntimeException ex) {
			throw new NegotiationException("Bad server key, SA: " + saId);
		}
		
		// The signature is checked before the verifier is asked, so a hello whose signature fails
		// never reaches verifyNewServerKey or verifyServerKeyChange.
		helloText = helloText(params);
		Signature sig = Signature.getInstance(SIGNATURE);
		sig.initVerify(serverKey);
		sig.update(utf8(helloText));
		if (!sig.verify(sigBytes)) {
			throw new NegotiationException("Server key signature doesn't match, SA: " + saId);
		}
		
		if (verifier == null) {
			throw new NegotiationException("No key verifier to check the server key, SA: " + saId);
		}
		String fingerprint = fingerprint(keyBytes);
		String storedKey = verifier.getServerKey(serverId);
		boolean accepted;
		// The stored key is compared as encoded text. null means first contact, a different string
		// means a changed key, and an equal string is accepted without asking.
		if (storedKey == null) {
			accepted = verifier.verifyNewServerKey(serverId, keyData, signatureText, fingerprint);
		} else if (!storedKey.equals(keyData)) {
			accepted = verifier.verifyServerKeyChange(serverId, storedKey, keyData, fingerprint);
		} else {
			accepted = true;
		}
		if (!accepted) {
			throw new NegotiationException("Server key refused: " + serverId);
		}
		
		// The secret is used only to derive the master key and is never stored in a field; the
		// server recovers it from session_key.
		byte[] secret = randomBytes(SECRET_SIZE);
		Cipher rsa = Cipher.getInstance(KEY_CIPHER);
		rsa.init(Cipher.ENCRYPT_MODE, serverKey, random());
		Map reply = new HashMap();
		reply.put("client_nonce", new ByteEncoder().encode(randomBytes(NONCE_SIZE)));
		reply.put("session_key", new ByteEncoder().encode(rsa.doFinal(secret)));
		// serverSide must be false before setupKeys, so that this side encrypts with the client
		// write key and decrypts with the server write key.
		serverSide = false;
		setupKeys(secret, reply);
		// The proof is derived after setupKeys, because derive needs master.
		reply.put("client_proof", new ByteEncoder().encode(derive("client proof")));
		return reply;
	}
	
	/**
	 * Server side, last round: recovers the secret, checks the client proof and answers with its
	 * own.
	 */
	private Map serverFinish(Map params) throws NegotiationException, GeneralSecurityException {
		// Decoding all three parameters first rejects a malformed reply before any RSA work is
		// done. OAEP decryption of an altered session_key throws, and negotiate turns that into a
		// NegotiationException.
		byte[] encrypted = decodeParam(params, "session_key");
		byte[] proof = decodeParam(params, "client_proof");
		decodeParam(params, "client_nonce");
		Cipher rsa = Cipher.getInstance(KEY_CIPHER);
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] secret = rsa.doFinal(encrypted);
		// The received params carry client_nonce and session_key as the same strings the client
		// put in its reply, so both sides hash an identical transcript.
		setupKeys(secret, params);
		if (!MessageDigest.isEqual(proof, derive("client proof"))) {
			throw new NegotiationException("Client proof doesn't match, SA: " + saId);
		}
		// This is reached only after the client proof matches; the private key is not needed once
		// the secret has been recovered and checked.
		privateKey = null;
		Map reply = new HashMap();
		reply.put("server_proof", new ByteEncoder().encode(derive("server proof")));
		return reply;
	}
	
	/**
	 * Fields are joined with newlines in a fixed order. String concatenation turns a missing value
	 * into the text null.
	 */
	private String helloText(Map params) {
		return getAlgorithm() + "\n" + params.get("server_id") + "\n" + params.get("server_key") + "\n"
			+ params.get("server_nonce");
	}
	
	/**
	 * Derives the master key from the secret and every negotiated field, then the keys of both
	 * directions.
	 */
	private void setupKeys(byte[] secret, Map keyExchange) throws GeneralSecurityException {
		// master is HMAC-SHA256, keyed by the secret, over SHA-256 of the hello text, signature,
		// client nonce and session key joined by newlines. derive then gives a 32-byte value for
		// each label, and each AES key keeps the first keyBits / 8 bytes, for example 16 bytes for
		// 128.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(utf8(helloText + "\n" + signatureText + "\n" + keyExchange.get("client_nonce") + "\n"
			+ keyExchange.get("session_key")));
		Mac mac = Mac.getInstance(MAC);
		mac.init(new SecretKeySpec(secret, MAC));
		master = mac.doFinal(digest.digest());
		
		// Labels are named after the writer, so the server's encrypt key equals the client's
		// decrypt key, and the same holds for the MAC keys.
		String send = serverSide ? "server" : "client";
		String receive = serverSide ? "client" : "server";
		encryptKey = new SecretKeySpec(derive(send + " write key"), 0, keyBits / 8, "AES");
		decryptKey = new SecretKeySpec(derive(receive + " write key"), 0, keyBits / 8, "AES");
		encryptCipher = Cipher.getInstance(CIPHER);
		decryptCipher = Cipher.getInstance(CIPHER);
		if (auth) {
			encryptMac = Mac.getInstance(MAC);
			encryptMac.init(new SecretKeySpec(derive(send + " write mac"), MAC));
			decryptMac = Mac.getInstance(MAC);
			decryptMac.init(new SecretKeySpec(derive(receive + " write mac"), MAC));
		}
	}
	
	/**
	 * The result depends only on master and the label, so both sides get identical proof and key
	 * bytes. A new Mac per call keeps derive separate from the shared per-message Macs.
	 */
	private byte[] derive(String label) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(MAC);
		mac.init(new SecretKeySpec(master, MAC));
		return mac.doFinal(utf8(label));
	}
	
	/**
	 * A null value, an undecodable one (the decoder returns null) and an empty one all give the
	 * same NegotiationException naming the parameter.
	 */
	private byte[] decodeParam(Map params, String name) throws NegotiationException {
		String value = (String)params.get(name);
		byte[] ret = value == null ? null : new Base64Decoder().decode(value);
		if (ret == null || ret.length == 0) {
			throw new NegotiationException("Missing or bad " + name + ", SA: " + saId);
		}
		return ret;
	}
	
	/**
	 * SHA-256 of the encoded key, as hex pairs separated by colons, for showing to the user.
	 */
	private static String fingerprint(byte[] key) throws GeneralSecurityException {
		// Each byte becomes two lowercase hex digits, and masking with 0xf undoes sign extension,
		// so byte 0xA3 (-93) gives a3. The 32-byte hash gives 64 digits and 31 colons.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			if (i > 0) sb.append(':');
			sb.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(hash[i] & 0xf, 16));
		}
		return sb.toString();
	}
	
	/**
	 * Falls back to a new SecureRandom when the shared source returns null.
	 */
	private static SecureRandom random() {
		SecureRandom random = SecureRandomSource.getRandom();
		return random != null ? random : new SecureRandom();
	}
	
	private static byte[] randomBytes(int size) {
		byte[] ret = new byte[size];
		random().nextBytes(ret);
		return ret;
	}
	
	/**
	 * Every Java platform must support UTF-8, so the catch only turns the checked exception into
	 * an unchecked one.
	 */
	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch(UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	/**
	 * IV, padded ciphertext and, with authentication, the HMAC.
	 */
	@Override
	public int getEncryptedSize(int unEncryptedSize) {
		// PKCS5 always adds 1 to 16 bytes of padding, which gives n / 16 + 1 whole blocks: 20
		// bytes become 32 and 32 bytes become 48. With auth, 20 plain bytes encrypt to 16 + 32 +
		// 32 = 80.
		return IV_SIZE + (unEncryptedSize / 16 + 1) * 16 + (auth ? MAC_SIZE : 0);
	}
	
	/**
	 * The largest plain text that encrypts to no more than encryptedSize bytes.
	 */
	@Override
	public int getDecryptedSize(int encryptedSize) {
		// This is the inverse of getEncryptedSize. 80 bytes with auth leave 32 ciphertext bytes,
		// which is 2 blocks, so 31 plain bytes fit, since 32 would need a third block. Anything
		// below one block gives 0.
		int blocks = (encryptedSize - IV_SIZE - (auth ? MAC_SIZE : 0)) / 16;
		return blocks > 0 ? blocks * 16 - 1 : 0;
	}
	
	@Override
	public byte[] encrypt(byte[] data, int offset, int length) throws CryptoException {
		if (!established) {
			throw new CryptoException("SA hasn't finished negotiation: " + saId);
		}
		// A fresh random IV is made for every message and sent in the clear ahead of the
		// ciphertext.
		byte[] iv = randomBytes(IV_SIZE);
		byte[] ret = new byte[getEncryptedSize(length)];
		System.arraycopy(iv, 0, ret, 0, IV_SIZE);
		try {
			// The cipher and its Mac are shared, so one lock covers init, doFinal and the MAC.
			synchronized(encryptCipher) {
				encryptCipher.init(Cipher.ENCRYPT_MODE, encryptKey, new IvParameterSpec(iv));
				int cipherSize = encryptCipher.doFinal(data, offset, length, ret, IV_SIZE);
				if (auth) {
					// The MAC covers the IV and ciphertext and is written straight after them,
					// filling the array that getEncryptedSize sized.
					encryptMac.update(ret, 0, IV_SIZE + cipherSize);
					encryptMac.doFinal(ret, IV_SIZE + cipherSize);
				}
			}
		} catch(GeneralSecurityException ex) {
			throw new CryptoException("Couldn't encrypt for SA " + saId + ": " + ex.getMessage());
		}
		return ret;
	}
	
	/**
	 * Refuses a message whose HMAC doesn't match (or, without authentication, whose padding is bad)
	 * with CryptoException.
	 */
	@Override
	public byte[] decrypt(byte[] data) throws CryptoException {
		if (!established) {
			throw new CryptoException("SA hasn't finished negotiation: " + saId);
		}
		// The ciphertext must be a non-empty whole number of blocks. 80 bytes with auth leave 32
		// and pass, while 60 bytes leave 12 and are refused.
		int cipherSize = data.length - IV_SIZE - (auth ? MAC_SIZE : 0);
		if (cipherSize < 16 || cipherSize % 16 != 0) {
			throw new CryptoException("Bad message size for SA " + saId + ": " + data.length);
		}
		try {
			synchronized(decryptCipher) {
				// The MAC is checked before any decryption, so a message that fails it is refused
				// without its padding being examined.
				if (auth) {
					decryptMac.update(data, 0, IV_SIZE + cipherSize);
					byte[] expected = decryptMac.doFinal();
					byte[] received = new byte[MAC_SIZE];
					System.arraycopy(data, IV_SIZE + cipherSize, received, 0, MAC_SIZE);
					if (!MessageDigest.isEqual(expected, received)) {
						throw new CryptoException("Message failed authentication, SA: " + saId);
					}
				}
				// The IV is taken from the first 16 bytes of the message.
				decryptCipher.init(Cipher.DECRYPT_MODE, decryptKey, new IvParameterSpec(data, 0, IV_SIZE));
				return decryptCipher.doFinal(data, IV_SIZE, cipherSize);
			}
		} catch(GeneralSecurityException ex) {
			throw new CryptoException("Couldn't decrypt for SA " + saId + ": " + ex.getMessage());
		}
	}
	
	/**
	 * The name the viewer shows for the association: "EV AES 128" or "EV AES 256".
	 */
	@Override
	public String toString() {
		// The name leaves out both family and _NO_AUTH, so V2 and V3 associations show the same
		// text as EV_AES ones.
		return "EV AES " + keyBits;
	}
}
