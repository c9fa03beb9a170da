/*
 * Checks the wire format end to end: commands built in code are written as XML message text, fed
 * back through a ProtocolHandler in one or several reads, and resolved into objects whose own text
 * must match what was sent. Server messages, responses with error codes and events are read the
 * same way. Binary frames are built by the packet classes and split out again by the TCP, stream
 * and UDP parsers, across partial reads and a stray leading byte. The helpers build request text,
 * a handler already fed, and byte arrays written as plain numbers.
 */
package com.fennoza.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fennoza.protocol.ev_realtime.LossTracker;
import com.fennoza.protocol.packet.SecuredPacket;
import com.fennoza.protocol.packet.SizedPacket;
import com.fennoza.protocol.packet.StreamPacketParser;
import com.fennoza.protocol.packet.TcpPacketParser;
import com.fennoza.protocol.packet.TimestampedPacket;
import com.fennoza.protocol.udp.BandwidthAdjustPacket;
import com.fennoza.protocol.udp.KeepAlivePacket;
import com.fennoza.protocol.udp.RegistrationPacket;
import com.fennoza.protocol.udp.RequiredPacketsPacket;
import com.fennoza.protocol.udp.UdpPacketParser;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.Configure;
import com.fennoza.protocol.xml.commands.GetStream;
import com.fennoza.protocol.xml.commands.LockResource;
import com.fennoza.protocol.xml.commands.OpenStream;
import com.fennoza.protocol.xml.commands.Publish;
import com.fennoza.protocol.xml.commands.RegisterInterest;
import com.fennoza.protocol.xml.commands.RepairStream;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.events.Event;
import com.fennoza.protocol.xml.events.Status;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * The wire format (XML messages, TCP frames, UDP packets) through ProtocolHandler, XmlWriter and
 * the packet parsers as the app drives them.
 */
public class ProtocolTest {

	/**
	 * Round-trip tests compare this text before and after parsing, so any field the reader drops
	 * shows up as a text difference; the parsed message reports "CLIENT" as sender and "SERVER" as
	 * receiver.
	 */
	private static String request(Command cmd) {
		return new CommandMessage(cmd, "SERVER", "CLIENT").getText();
	}

	/**
	 * Each argument is fed as its own read, so several arguments model data arriving in pieces.
	 * The byte count is taken from the string length, which matches only because every string fed
	 * here is plain ASCII.
	 */
	private static ProtocolHandler fed(String... reads) throws Exception {
		ProtocolHandler h = new ProtocolHandler();
		for (String r : reads) {
			h.feed(r.getBytes(), 0, r.length());
		}
		return h;
	}

	/**
	 * Joins the arrays in argument order; used to put several frames into one TCP stream or one
	 * UDP datagram.
	 */
	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/**
	 * Keeps only the low 8 bits of each value, so unsigned values such as 0xE8 can be written
	 * directly (0xE8 is stored as byte -24).
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	@Test
	public void clientRequestsAreRecreatedByElementNameWithTheSameValues() throws Exception {
		GetStream get = new GetStream();
		get.setStreamName("cam1");
		get.setMediaType("video");
		get.setTransport("udp");
		RegisterInterest reg = new RegisterInterest();
		reg.addSource("*");
		reg.addEvent("status");
		reg.addEvent("publish");
		reg.setTimeout(30);
		SANegotiation sa = new SANegotiation();
		sa.setSaId(17);
		sa.setStreamName("cam1-telemetry");
		sa.setTransactionId(4);
		Map params = new HashMap();
		params.put("accept", "EV_AES_V3_256");
		params.put("offer-0", "EV_AES_V3_256");
		sa.setParameters(params);
		LockResource lock = new LockResource();
		lock.setResource("archive_playback");
		Command[] sent = { get, reg, sa, lock };

		StringBuilder oneRead = new StringBuilder();
		for (Command c : sent) {
			oneRead.append(request(c));
		}
		// The camel-case class SANegotiation must be written as the element s_a_negotiation. The
		// index is above 0 because GetStream's message comes first.
		assertTrue(oneRead.toString(), oneRead.indexOf("<s_a_negotiation>") > 0);
		// All four messages arrive in a single read, so the handler must find each message
		// boundary itself.
		ProtocolHandler h = fed(oneRead.toString());

		for (Command c : sent) {
			CommandMessage m = h.nextCommandMessage();
			assertEquals("CLIENT", m.getFrom());
			assertEquals("SERVER", m.getTo());
			Command back = m.resolveCommand();
			// The concrete class is chosen from the element name alone, so each request must come
			// back as its own type and not as a base class.
			assertSame(c.getClass(), back.getClass());
			// every field the client wrote comes back and is written again identically
			assertEquals(request(c), request(back));
		}
		// Exactly four messages went in, so all three queues must now be empty.
		assertNull(h.nextCommandMessage());
		assertNull(h.nextCommandResponse());
		assertNull(h.nextEventReply());

		// encoder settings are read back into the fields they were written from
		EncoderSettings es = new EncoderSettings();
		es.stream1Profile = "High";
		es.connectionProfile = "Mobile";
		es.ethernetDhcp = 1;
		Configure configure = new Configure();
		configure.setEncoderSettings(es);
		String text = request(configure);
		// Guards against an element being written with an empty name.
		assertFalse(text, text.contains("<>"));
		EncoderSettings back = ((Configure) fed(text).nextCommandMessage().resolveCommand()).getEncoderSettings();
		assertEquals("High", back.stream1Profile);
		assertEquals("Mobile", back.connectionProfile);
		assertEquals(1, back.ethernetDhcp);
	}

	@Test
	public void serverMessagesAndTheClientsResponsesIncludingErrorCodes() throws Exception {
		String open = "<message from='SERVER' to='CLIENT' version='200'>\n<open_stream>\n"
				+ "<name>cam1</name><type>video</type><transport>udp</transport><port>9400</port>"
				+ "<group>g</group><session>42</session><viewer_timeout>20</viewer_timeout>\n"
				+ "</open_stream>\n</message>\n";
		// Three reads: open_stream, the same text renamed to repair_stream, and an SA offer that
		// has no id element.
		ProtocolHandler h = fed(open, open.replace("open_stream", "repair_stream"),
				"<message from='SERVER' to='CLIENT'><s_a_negotiation><offer-0>EV_AES_V3_256</offer-0>"
						+ "<offer-1>EV_AES_V2_128</offer-1></s_a_negotiation></message>");
		OpenStream os = (OpenStream) h.nextCommandMessage().resolveCommand();
		assertSame(OpenStream.class, os.getClass());
		assertEquals("cam1", os.getStreamName());
		assertEquals("udp", os.getTransport());
		assertEquals(9400, os.getPort());
		assertEquals(42, os.getSession());
		assertEquals(20, os.getViewerTimeout());
		assertSame(RepairStream.class, h.nextCommandMessage().resolveCommand().getClass());
		SANegotiation offer = (SANegotiation) h.nextCommandMessage().resolveCommand();
		assertEquals(-200, offer.getSaId());
		assertEquals("EV_AES_V2_128", offer.getParameters().get("offer-1"));

		// success: <response><open_stream><session>42</session></open_stream></response>
		h.feed(new CommandResponse(os, "SERVER", "CLIENT", null).getText());
		CommandResponse ok = h.nextCommandResponse();
		assertNull(ok.getError());
		assertEquals("open_stream", ok.getName());
		// The session number taken from the command is written into the success response and read
		// back out of it.
		assertEquals(42, ((OpenStream) ok.resolveCommand()).getSession());

		// error: <response><open_stream><error><unknown_error/><session>42</session></error>...
		String err = new CommandResponse(os, "SERVER", "CLIENT", "unknown_error").getText();
		assertTrue(err, err.contains("<error>") && err.contains("<unknown_error/>"));
		h.feed(err);
		CommandResponse failed = h.nextCommandResponse();
		assertEquals("unknown_error", failed.getError());
		assertEquals("CLIENT", failed.getFrom());
		assertEquals(42, ((OpenStream) failed.resolveCommand()).getSession());

		GetStream get = new GetStream();
		get.setStreamName("cam1");
		// formatErrorResponse builds the error response from the command directly, without a
		// CommandResponse object.
		h.feed(get.formatErrorResponse("SERVER", "CLIENT", "stream_in_use"));
		CommandResponse inUse = h.nextCommandResponse();
		assertEquals("get_stream", inUse.getName());
		assertEquals("stream_in_use", inUse.getError());
		assertSame(GetStream.class, inUse.resolveCommand().getClass());
		assertNull(h.nextCommandResponse());
	}

	@Test
	public void eventsResolveToTheEventOrElseTheCommandOfTheirName() throws Exception {
		Publish pub = new Publish();
		pub.setStreamName("cam2");
		pub.setMediaType("video");
		String text = pub.formatEvent("SERVER", "CLIENT");
		ProtocolHandler h = fed(text, "<event from='SERVER' to='CLIENT' version='200'><status>"
				+ "<stream>cam2</stream><state>stream_connected</state></status></event>");

		// Publish has no event class of its own here, so the event resolves to the Publish command
		// of the same name.
		ReplyResult r = h.nextEventReply();
		assertEquals("publish", r.getName());
		Publish back = (Publish) r.resolve();
		assertSame(Publish.class, back.getClass());
		// Writing the resolved object as an event again must reproduce the fed text exactly.
		assertEquals(text, back.formatEvent("SERVER", "CLIENT"));
		assertEquals(-200, back.getBandwidthHigh());

		Status st = (Status) h.nextEventReply().resolve();
		assertEquals("cam2", st.getStream());
		assertEquals("stream_connected", st.getState());
		assertNull(h.nextEventReply());
		// Events go to their own queue, so none of them turn up as commands.
		assertNull(h.nextCommandMessage());

		// a wrapped event is written back inside an element of its own name
		String wrapped = "<event from='SERVER' to='CLIENT' version='200'><send_event_to_system><status>"
				+ "<stream>cam2</stream><state>stream_connected</state></status></send_event_to_system></event>";
		// The event arrives inside send_event_to_system. Writing it again and reading that text
		// back must give identical text, so the written form is stable.
		String written = ((Event) fed(wrapped).nextEventReply().resolve()).toXml("SERVER", "CLIENT");
		assertTrue(written, written.contains("<status>"));
		assertEquals(written, ((Event) fed(written).nextEventReply().resolve()).toXml("SERVER", "CLIENT"));
	}

	@Test
	public void oneMessageSplitAcrossTwoReads() throws Exception {
		LockResource lock = new LockResource();
		lock.setResource("archive_playback");
		String text = request(lock);
		// Three cut points: inside the value "archive_playback", inside the opening tag (4
		// characters in), and inside the closing tag ("</me" | "ssage>").
		int[] cuts = { text.indexOf("archive"), 4, text.indexOf("</message>") + 4 };
		for (int cut : cuts) {
			ProtocolHandler h = fed(text.substring(0, cut));
			// Half a message must produce nothing, and the handler must keep those bytes for the
			// next feed.
			assertNull(h.nextCommandMessage());
			h.feed(text.substring(cut).getBytes());
			LockResource back = (LockResource) h.nextCommandMessage().resolveCommand();
			assertEquals("archive_playback", back.getResource());
			assertNull(h.nextCommandMessage());
		}
	}

	@Test
	public void tcpFramesSizedSecuredAndStream() throws Exception {
		byte[] xml = "<message/>".getBytes();
		byte[] cipher = bytes(1, 2, 3, 0xBB, 0xCC);
		// A sized frame is 0xBB, a two-byte big-endian length (here 0 and 10), then the data.
		byte[] bb = new SizedPacket(xml).getPayload();
		byte[] cc = new SecuredPacket(cipher, 7).getPayload();
		assertArrayEquals(bytes(0xBB, 0, xml.length), Arrays.copyOf(bb, 3));
		// A secured frame is 0xCC, the two-byte length 5, the association id 7, then the cipher
		// bytes. The cipher contains 0xBB and 0xCC, so the parser must not treat bytes inside a
		// payload as new frame markers.
		assertArrayEquals(bytes(0xCC, 0, 5, 7, 1, 2, 3, 0xBB, 0xCC), cc);

		// a stray byte before the frames, and the CC frame cut between two reads
		byte[] stream = concat(bytes(0x00), bb, cc);
		// Holding back the last three bytes (3, 0xBB, 0xCC) leaves the CC frame incomplete after
		// the first read.
		int cut = stream.length - 3;
		TcpPacketParser tcp = new TcpPacketParser();
		tcp.append(ByteBuffer.wrap(stream, 0, cut));
		Packet sized = tcp.nextPacket();
		assertSame(SizedPacket.class, sized.getClass());
		assertArrayEquals(xml, sized.getData());
		// A frame with only part of its data must not be reported yet.
		assertFalse(tcp.hasPackets());
		tcp.append(ByteBuffer.wrap(stream, cut, stream.length - cut));
		SecuredPacket secured = (SecuredPacket) tcp.nextPacket();
		assertEquals(7, secured.getSecurityAssociationId());
		assertArrayEquals(cipher, secured.getData());
		assertNull(tcp.nextPacket());

		byte[] video = bytes(9, 8, 7, 6, 5, 4);
		byte[] aa = new TimestampedPacket(1000, video).getPayload();
		// A timestamped frame is 0xAA, the length 6, the number 1000 as 0x03 0xE8 (3 * 256 + 232),
		// then the data.
		assertArrayEquals(bytes(0xAA, 0, 6, 0x03, 0xE8, 9, 8, 7, 6, 5, 4), aa);
		byte[] two = concat(aa, new TimestampedPacket(1001, bytes(1)).getPayload());
		StreamPacketParser sp = new StreamPacketParser();
		// Only the first 4 bytes go in, which ends partway through the first frame's header, so no
		// packet is ready yet.
		sp.appendBytes(two, 0, 4);
		assertFalse(sp.hasPackets());
		sp.appendBytes(two, 4, two.length - 4);
		TimestampedPacket first = (TimestampedPacket) sp.nextPacket();
		assertEquals(1000, first.getNumber());
		assertArrayEquals(video, first.getData());
		TimestampedPacket second = (TimestampedPacket) sp.nextPacket();
		assertEquals(1001, second.getNumber());
		assertArrayEquals(bytes(1), second.getData());
		assertNull(sp.nextPacket());
	}

	/** A missing number that times out is dropped with the numbers received after it. */
	@Test
	public void missingNumbersAfterATimeout() throws Exception {
		LossTracker tracker = new LossTracker();
		// A zero timeout lets any gap expire as soon as a little time has passed; the sleep below
		// makes sure it has.
		tracker.setTimeout(0);
		tracker.track(null, new SequenceNumber(1));
		tracker.track(null, new SequenceNumber(3));
		// After 1 and 3 arrive, 2 is a gap and 4 is the next number expected, so both are listed.
		assertEquals("[2, 4]", tracker.getMissing().toString());
		tracker.track(null, new SequenceNumber(4));
		Thread.sleep(5);
		tracker.getMissing();
		// Receiving 4 settles that entry. After the timeout, 2 is no longer listed, which leaves
		// only 5, the number after the highest one received.
		assertEquals("[5]", tracker.getMissing().toString());
	}

	@Test
	public void udpPacketKindsInOneDatagram() throws Exception {
		RegistrationPacket reg = new RegistrationPacket(new SequenceNumber(5, 8), 0, 77);
		HashSet missing = new HashSet();
		missing.add(new SequenceNumber(100));
		missing.add(new SequenceNumber(105));
		missing.add(new SequenceNumber(102));
		RequiredPacketsPacket nak = new RequiredPacketsPacket(new SequenceNumber(3), missing);
		BandwidthAdjustPacket bw = new BandwidthAdjustPacket(new SequenceNumber(9), 1000);
		KeepAlivePacket ka = new KeepAlivePacket(true);
		UdpVideoPacket vid = new UdpVideoPacket(new SequenceNumber(258), 1000, bytes(0x65, 0x88, 0x80));

		// Type byte 0xE0, then the value 5 from the sequence number, four zero bytes, and the
		// session id 77.
		assertArrayEquals(bytes(0xE0, 5, 0, 0, 0, 0, 0, 77), reg.getPayload());
		// Type 0x80, sequence 3 in two bytes, the first missing number 100 in two bytes, then
		// one-byte gaps: 2 (100 to 102) and 3 (102 to 105). The output is sorted even though 105
		// was added before 102.
		assertArrayEquals(bytes(0x80, 0, 3, 0, 100, 2, 2, 3), nak.getPayload());
		// Type 0xC0, sequence 9 in two bytes, then the bandwidth 1000 in four bytes (0, 0, 0x03,
		// 0xE8).
		assertArrayEquals(bytes(0xC0, 0, 9, 0, 0, 0x03, 0xE8), bw.getPayload());
		assertArrayEquals(bytes(0xFF, 0x01), ka.getPayload());
		// A video packet has no type byte: the number 1000 (0x03E8), sequence 258 (0x0102), then
		// the data. Because it has no length field, it must come last in the datagram.
		assertArrayEquals(bytes(0x03, 0xE8, 0x01, 0x02, 0x65, 0x88, 0x80), vid.getPayload());

		// fixed-size packets may share a datagram; video takes the rest of it
		Packet[] sent = { reg, nak, bw, ka, vid };
		UdpPacketParser parser = new UdpPacketParser();
		parser.parse(concat(reg.getPayload(), nak.getPayload(), bw.getPayload(), ka.getPayload(),
				vid.getPayload()));
		Map<Class, Packet> got = new HashMap<Class, Packet>();
		for (Packet p = parser.nextPacket(); p != null; p = parser.nextPacket()) {
			// put returns null only for a new key, so each packet kind must be parsed exactly
			// once.
			assertNull(p.getClass().getSimpleName(), got.put(p.getClass(), p));
		}
		assertEquals(sent.length, got.size());
		for (Packet p : sent) {
			assertArrayEquals(p.getClass().getSimpleName(), p.getPayload(), got.get(p.getClass()).getPayload());
		}
		assertEquals(77, ((RegistrationPacket) got.get(RegistrationPacket.class)).getSessionId());
		assertEquals("[ 100, 102, 105 ]", got.get(RequiredPacketsPacket.class).toString());
		// a gap too wide for its byte ends the list; the number left out stays missing
		missing.add(new SequenceNumber(401));
		assertEquals("[ 100, 102, 105 ]", new RequiredPacketsPacket(new SequenceNumber(3), missing).toString());
		assertTrue(((KeepAlivePacket) got.get(KeepAlivePacket.class)).isAcknowledge());
		UdpVideoPacket v = (UdpVideoPacket) got.get(UdpVideoPacket.class);
		assertEquals(1000, v.getNumber());
		assertEquals(258, v.getSequenceNumber().getValue());

		// The same parser is reused for a new datagram, this time holding a keep-alive with the
		// flag byte cleared.
		parser.parse(new KeepAlivePacket(false).getPayload());
		assertFalse(((KeepAlivePacket) parser.nextPacket()).isAcknowledge());
	}
}
