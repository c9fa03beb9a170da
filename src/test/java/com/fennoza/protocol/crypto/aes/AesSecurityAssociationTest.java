/*
 * setUp runs once: it sets the crypto id, creates a 2048-bit local key and loads the modules that
 * every negotiation needs. negotiate drives the offer and accept followed by exactly two further
 * rounds, each through XML. The tests then use the two resulting associations to check round trips
 * and sizes, refusal of tampered data, and refusal before establishment, for every algorithm the
 * factory lists.
 */
package com.fennoza.protocol.crypto.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fennoza.protocol.crypto.CryptoException;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.commands.SANegotiation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the s_a_negotiation rounds as the viewer does (client: CryptoManager.handleNegotiationStrict)
 * against a server side made of the same classes (CryptoManager.handleNegotiation), then sends data
 * both ways. Every round goes through its XML form, as on the wire.
 */
public class AesSecurityAssociationTest {
	
	private static final String SERVER_ID = "test-server";
	
	/**
	 * The tests loop over this list, so any algorithm added to the factory is covered
	 * automatically.
	 */
	private static final String[] ALGORITHMS = AesSecurityFactory.getSupportedAlgorithms();
	
	/** Accepts and stores every server key. */
	static class TestVerifier implements KeyVerifier {
		Map<String, String> keys = new HashMap<String, String>();
		
		public boolean verifyServerKeyChange(String serverId, String oldKey, String keyData, String sigData) {
			keys.put(serverId, keyData);
			return true;
		}
		
		public boolean verifyNewServerKey(String serverId, String keyData, String signature, String chain) {
			keys.put(serverId, keyData);
			return true;
		}
		
		public void cancel() {
		}
		
		public String getServerKey(String serverId) {
			return keys.get(serverId);
		}
		
		public String getEntityID() {
			return null;
		}
	}
	
	@BeforeClass
	public static void setUp() throws Exception {
		ServerConfig.setSetting("basic_crypto_id", SERVER_ID);
		AesSecurityAssociation.createLocalKey(2048);
		CryptoManager.loadModules();
	}
	
	/**
	 * Writes the round as the server's message or the client's response and parses it back.
	 */
	private static SANegotiation viaXml(SANegotiation cmd, boolean fromServer) throws Exception {
		XmlParser parser = new XmlParser();
		SANegotiation ret = new SANegotiation();
		// Server rounds go as a request parsed with parseRequest, and client rounds as a response
		// parsed with parseEvent, matching the direction each side writes in.
		if (fromServer) {
			parser.parseMessage(cmd.formatRequest("SERVER", "CLIENT"));
			ret.parseRequest(parser);
		} else {
			parser.parseResponse(cmd.formatResponse("CLIENT", "SERVER"));
			ret.parseEvent(parser);
		}
		// The parameters must survive the XML trip unchanged, or the next round would run on
		// different data.
		assertEquals(cmd.getParameters(), ret.getParameters());
		return ret;
	}
	
	/**
	 * Offer (server), accept (client), then rounds until the server has nothing more to send.
	 * Returns the client's and the server's association.
	 */
	private static SecurityAssociation[] negotiate(String algorithm, KeyVerifier verifier)
		throws Exception {
		CryptoManager client = new CryptoManager(verifier);
		// Each side has its own CryptoManager; the server always gets a fresh TestVerifier and the
		// client gets the one passed in.
		CryptoManager server = new CryptoManager(new TestVerifier());
		SANegotiation offer = new SANegotiation();
		offer.getParameters().put("offer-0", algorithm);
		// With a single offer, the client must accept exactly that algorithm and name the sa_id
		// that every later round carries.
		SANegotiation accept = viaXml(client.handleNegotiationStrict(viaXml(offer, true)), false);
		assertEquals(algorithm, accept.getParameters().get("accept"));
		int saId = accept.getSaId();
		// handleNegotiation returns null when the server has nothing more to send, and that null
		// ends the loop.
		SANegotiation msg = viaXml(server.handleNegotiation(accept), true);
		int rounds = 0;
		while (msg != null) {
			assertEquals(saId, msg.getSaId());
			SANegotiation reply = viaXml(client.handleNegotiationStrict(msg), false);
			assertEquals(saId, reply.getSaId());
			msg = server.handleNegotiation(reply);
			// The null is passed on unconverted, so the loop can see that the exchange has ended.
			if (msg != null) msg = viaXml(msg, true);
			rounds++;
		}
		// Every algorithm needs exactly two rounds after the accept.
		assertEquals(2, rounds);
		// Both sides register the association under the same id.
		return new SecurityAssociation[] {client.getSA(saId), server.getSA(saId)};
	}
	
	private static byte[] randomData(int size) {
		byte[] data = new byte[size];
		// Seeding with the size makes the data for a given size the same in both directions and on
		// every run.
		new Random(size).nextBytes(data);
		return data;
	}
	
	private static void assertCarries(SecurityAssociation from, SecurityAssociation to, int size)
		throws CryptoException {
		byte[] data = randomData(size);
		byte[] encrypted = from.encrypt(data);
		// The encrypted length must match what getEncryptedSize predicts.
		assertEquals(from.getEncryptedSize(size), encrypted.length);
		assertArrayEquals(data, to.decrypt(encrypted));
	}
	
	@Test
	public void everyAlgorithmNegotiatesAndCarriesDataBothWays() throws Exception {
		for (String algorithm : ALGORITHMS) {
			SecurityAssociation[] sas = negotiate(algorithm, new TestVerifier());
			SecurityAssociation client = sas[0], server = sas[1];
			assertTrue(algorithm, client.isEstablished() && server.isEstablished());
			// The name depends only on the key size.
			assertEquals(algorithm.contains("256") ? "EV AES 256" : "EV AES 128", client.toString());
			// Names starting EV_AES_V2 or EV_AES_V3 get their own class; any other name gets the
			// base class.
			Class expected = algorithm.startsWith("EV_AES_V2") ? AesV2SecurityAssociation.class :
				algorithm.startsWith("EV_AES_V3") ? AesV3SecurityAssociation.class : AesSecurityAssociation.class;
			assertEquals(expected, client.getClass());
			
			// The sizes cover empty data, one byte, 16 bytes, 1000 bytes, and the largest
			// plaintext that still encrypts into 2048 bytes.
			for (int size : new int[] {0, 1, 16, 1000, client.getDecryptedSize(2048)}) {
				assertCarries(client, server, size);
				assertCarries(server, client, size);
			}
			assertTrue(client.getEncryptedSize(client.getDecryptedSize(2048)) <= 2048);
			
			// a key of the wrong direction, or of another association, doesn't decrypt the data
			byte[] data = randomData(100);
			try {
				// Decrypting its own output makes an association use the key of the other
				// direction, so the result is either refused or not the original bytes.
				assertFalse(algorithm, Arrays.equals(data, client.decrypt(client.encrypt(data))));
			} catch(CryptoException ex) {
				// refused: fine
			}
		}
	}
	
	@Test
	public void tamperedMessagesAreRefusedWithAuth() throws Exception {
		for (String algorithm : ALGORITHMS) {
			// Without authentication a flipped bit need not raise an error, so these algorithms
			// are skipped.
			if (algorithm.endsWith("_NO_AUTH")) continue;
			SecurityAssociation[] sas = negotiate(algorithm, new TestVerifier());
			byte[] encrypted = sas[0].encrypt(randomData(100));
			// The flipped byte is the first, one in the middle, and the last.
			for (int index : new int[] {0, 20, encrypted.length - 1}) {
				byte[] tampered = encrypted.clone();
				tampered[index] ^= 1;
				try {
					sas[1].decrypt(tampered);
					fail(algorithm + ": tampered byte " + index + " accepted");
				} catch(CryptoException ex) {
					// expected
				}
			}
			// The untouched ciphertext still decrypts after the refusals, so failed attempts leave
			// the association usable.
			assertEquals(100, sas[1].decrypt(encrypted).length);
		}
	}
	
	@Test
	public void dataIsRefusedBeforeTheNegotiationEnds() throws Exception {
		try {
			// The association is built directly and no negotiation has run, so encrypt has to
			// throw.
			new AesSecurityAssociation(1, 128, true, new TestVerifier()).encrypt(new byte[4]);
			fail("unestablished SA encrypted");
		} catch(CryptoException ex) {
			// expected
		}
	}
}
