package com.fennoza.protocol.rudp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.udp.RegistrationPacket;
import com.fennoza.protocol.udp.SecureDataPacket;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.logging.Logger;

/**
 * UDP channel that registers a session with a remote peer and answers
 * registration packets.
 */
public class RegisteredUdpChannel extends UdpChannel {
	protected long lastSendTime;
	
	protected SocketAddress remoteAddress = null;

	/**
	 * -1 means no session. register() sets it and requires a value of 0 or more.
	 */
	protected int sessionId = 0;
	protected boolean registered = false;

	private Logger logger2 = null;

	protected SequenceNumber nextSequence;
	
	public RegisteredUdpChannel(DatagramChannel sock, boolean keep) throws IOException {
		super(sock, keep);
		
		logger2 = Loggers.getLogger();

		// No session id set yet
		sessionId = -1;
		registered = false;

		nextSequence = new SequenceNumber(0, 8);
		// Randomize the starting sequence number
		nextSequence.randomize();
		
		// Bind the UDP socket from the configured settings if it isn't bound yet
		if (channel != null && !isBound()) {
			bindConfigured();
		}
	}

	/**
	 * Connects to the sender of a registration packet matching the session id,
	 * and answers registration packets once registered and connected.
	 * @param pkt registration packet received
	 * @param addr address the packet came from
	 */
	private void handleRegistration(RegistrationPacket pkt, SocketAddress addr)
			throws IOException{
		// If there is a session id but not connected, attempt to validate the connection and connect
		if ((!isConnected()) && (sessionId != -1)) {
			// If the packet's sess id matches, connect to its sender
			if (pkt.getSessionId() == sessionId) {
				logger2.info("Got valid registration packet from UDP channel: " + sessionId + ", " + addr);
				// It's valid, connect to the address it came off
				remoteAddress = addr;
				connectTo(remoteAddress);
			}
		}
        // Once registered and connected, each registration packet is echoed with its own sequence
        // number and the milliseconds since our last send.
        if (registered && isConnected()) {
			long now = System.currentTimeMillis();
			
			// Calculate the current delay
			int delay = (lastSendTime == 0) ? 0 : (int) (now - lastSendTime);
			delay = (int) ((delay > 65535) ? 65535 : delay);	// Cap the delay at 16 bits
			delay = (delay < 0) ? 0 : delay;	// Make sure the number is positive
			RegistrationPacket pkt2 = new RegistrationPacket(pkt.getSequenceNumber(), delay, sessionId);
			this.lastSendTime = now;
			byte[] ackBytes = pkt2.getPayload();
			ByteBuffer buffer = ByteBuffer.wrap(ackBytes);
			int count = channel.write(buffer);
			// A datagram is sent whole or not at all, so a short write counts as failure.
			if (count < ackBytes.length)
				throw new IOException("UDP Write failed, wrote " + count + " of " +
						pkt.getPayload().length + " bytes");
			recordSent(count);

			logger2.fine("UDPDataChannel.readRegPacket sending RegistrationPacket, " +
					"size = " + pkt.getPayload().length);
        }
	}
	
	/**
	 * Sends a registration packet for the session to the remote address.
	 * @param id session id
	 * @param addr remote address
	 * @throws IOException if sending fails
	 */
	public void register(int id, SocketAddress addr) throws IOException {
		if (id < 0) throw new IllegalArgumentException("Session ID isn't valid.");
		if (addr == null) throw new IllegalArgumentException("Remote address is null.");
		if (!isBound()) throw new IllegalArgumentException("UDP channel isn't bound yet.");
		this.remoteAddress = addr;
		this.sessionId = id;
		
		RegistrationPacket pkt = new RegistrationPacket(nextSequence, 0, this.sessionId);
		nextSequence = nextSequence.next();
		ByteBuffer buffer = ByteBuffer.wrap(pkt.getPayload());
		
		// Send the packet and don't connect until the registration finishes
		int written = channel.send(buffer, addr);
		if (written > 0)
			recordSent(written);
		// Starting point for the delay reported by the next echo or keepalive.
		lastSendTime = System.currentTimeMillis();
	}

	@Override
	protected void handlePacket(Packet pkt, SocketAddress addr) throws IOException {
		if (pkt instanceof SecureDataPacket) {
			handleSecurePacket((SecureDataPacket) pkt);
		} else if (pkt instanceof RegistrationPacket) {
			handleRegistration((RegistrationPacket) pkt, addr);
		} else {
			inQueue.add(new QueuedPacket(this, pkt, addr));
		}
	}

	/**
	 * Returns the session id associated with the connected channel.
	 */
	@Override
	public int getAvailable() {
		return sessionId;
	}

	/**
	 * Binds the channel using the configured local address and UDP port range.
	 */
	public void bindConfigured() throws IOException {
		if (isBound())
			throw new IOException("Channel is already bound.");
		
		if (isConnected())
			throw new IOException("Channel is already connected.");
		
		String port = ServerConfig.getSetting("local_address");
		String portName = ServerConfig.getSetting("udp_port_range");

		this.bindFromConfig(port, portName);
	}
	
	/**
	 * Requires register() to have run first. Each call uses and advances the shared sequence
	 * number.
	 */
	public void sendKeepAlive() throws IOException {
		if (sessionId == -1) {
			throw new IllegalArgumentException("Session ID hasn't been set.");
		}
		if (remoteAddress == null) {
			throw new IllegalArgumentException("Remote address hasn't been set.");
		}
		
		long now = System.currentTimeMillis();
		
		// Calculate the current delay
		int delay = (lastSendTime == 0) ? 0 : (int) (now - lastSendTime);
		delay = (int) ((delay > 65535) ? 65535 : delay);	// Cap the delay at 16 bits
		delay = (delay < 0) ? 0 : delay;	// Make sure the number is positive
		RegistrationPacket pkt2 = new RegistrationPacket(nextSequence, delay, sessionId);
		this.nextSequence = nextSequence.next();
		this.lastSendTime = now;
		
		ByteBuffer buffer = ByteBuffer.wrap(pkt2.getPayload());
		
		int written = channel.send(buffer, remoteAddress);
		if (written > 0)
			recordSent(written);
	}
}
