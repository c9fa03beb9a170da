package com.fennoza.protocol.rudp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketChannel;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.crypto.CryptoException;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.udp.SecureDataPacket;
import com.fennoza.protocol.udp.UdpPacketParser;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Non-blocking UDP packet channel with optional encryption of the packets.
 */
public class UdpChannel implements PacketChannel {

	/** Outgoing packets waiting to be written by onConnect() */
	protected List outQueue = null;

	/** Queue holding parsed packets waiting for pickup by getNextPacket() */
	protected List inQueue = null;

	/** Parser object used to construct packets from the raw data stream */
	protected UdpPacketParser packetParser = null;
	
	/** Object used for encrypting/decrypting transferred data */
	protected CryptoManager cryptoManager = null;
	
	/**
	 * The last time any data came off the stream, initialized
	 * to the creation time
	 */
	protected long lastReceiveTime = 0;
	
	/** Counter for the number of bytes sent out over the lifetime of the object */
	protected long bytesSent = 0;
	
	/** Counter for the number of bytes received from the network so far */
	protected long bytesReceived = 0;

	/** Time of the reference point for receive rate measurements */
	protected long receiveWindowStart = 0;

	/** Time of the reference point for send rate measurements */
	protected long sendWindowStart = 0;
	
	/** Number of bytes from the start of the window */
	protected int receiveWindowBytes = 0;
	
	/** The most recent calculated rate in bits per second */
	protected int receiveRate = 0;

	/** Number of bytes from the start of the send window */
	protected int sendWindowBytes = 0;

	/** The most recent calculated send rate */
	protected int sendRate = 0;

	/**
	 * Logger used for problem recording
	 */
	protected Logger logger = null;
	
	/**
	 * Buffer used for raw read operations from the stream, allocated on first use
	 */
	protected ByteBuffer readBuffer = null;
	
	/** The actual data channel for this handler */
	protected DatagramChannel channel = null;
	
	/** If true, reads until the socket is empty, otherwise reads only once per call */
	protected boolean keepReading;

	/**
	 * @param sock connected, non-blocking UDP socket, or null
	 * @param keep whether to keep reading until the socket is empty
	 */
	public UdpChannel(DatagramChannel sock, boolean keep) {
		// Validate the connection state
		if (sock != null) {
			// A channel passed in must already be connected and non-blocking. Null defers creation
			// until bindSocket() opens one.
			if (sock.isConnected() == false)
				throw new IllegalArgumentException("Channel is not connected");
			
			if (sock.isBlocking() == true)
				throw new IllegalArgumentException("Channel is blocking");
			
			channel = sock;
		}
		keepReading = keep;
		
		// Clear out the data collection objects as needed
		outQueue = Collections.synchronizedList(new LinkedList());
		// Both queues are synchronized lists because send() can add packets while onConnect()
		// drains them. Iterating one still needs the list's own lock.
		inQueue = Collections.synchronizedList(new LinkedList());
		packetParser = new UdpPacketParser();
		// Initialize the last receive time to now as a starting point
		lastReceiveTime = System.currentTimeMillis(); 
		// Defaults to the creation time so a silent peer is measured from construction, not from
		// zero.
		logger = Loggers.getLogger();
	}
	
	@Override
	public Packet getNextPacket() {
		// Returns null when nothing is queued, and only the packet is returned. The source address
		// stored with it is dropped here.
		return inQueue.isEmpty() ? null : ((QueuedPacket) inQueue.remove(0)).packet;
	}
	
	public void bindPort(int port) throws IOException {
		bindAddressPortRange(null, port, port);
	}
	
	protected void bindPortRange(int startPort, int endPort) throws IOException {
		bindAddressPortRange(null, startPort, endPort);
	}

	public void setCryptoManager(CryptoManager manager) {
		cryptoManager = manager;
	}

	/**
	 * Packets without a crypto manager or without an SA for their association id are dropped with
	 * a warning. Decrypt and parse errors are logged, never thrown.
	 */
	protected void handleSecurePacket(SecureDataPacket packet) {
		if (cryptoManager != null) {
			SecurityAssociation sa = cryptoManager.getSA(packet.getAssociationId());
			if (sa != null) {
				try {
					// The decrypted bytes go back through the same parser used for raw datagrams.
					packetParser.parse(sa.decrypt(packet.getData()));
				} catch (ProtocolException pe) {
					logger.warning("Exception thrown while parsing contents of a Secure UDP packet: " + pe.getMessage());
				} catch (CryptoException ce) {
					logger.warning("Exception thrown while decrypting contents of a Secure UDP packet: " + ce.getMessage());
				}
			} else
				logger.warning("Secure packet discarded. CryptoManager doesn't have an SA matching id: " +
						packet.getAssociationId());
		} else
			logger.warning("Secure packet discarded. Channel doesn't have a CryptoManager.");
	}

	/**
	 * Encrypted packets are unwrapped; everything else is queued with its source address for
	 * getNextPacket().
	 */
	protected void handlePacket(Packet p, SocketAddress addr) throws IOException {
		if (p instanceof SecureDataPacket) {
			handleSecurePacket((SecureDataPacket) p);
		} else {
			inQueue.add(new QueuedPacket(this, p, addr));
		}
	}
	
	public void bindAddress(String addr) throws IOException {
		bindAddressPortRange(addr, 0, 0);
	}
	
	/**
	 * A start and end port of 0 and 0 bind an OS-chosen port. Otherwise ports are clamped to
	 * 1024..65535 and tried from a random start, wrapping within the range. For 5000-5010: number
	 * = 10, the start is in [5000, 5010), and at most 11 binds are tried.
	 */
	protected void bindAddressPortRange(String addr, int startPort, int endPort) throws IOException {
		int first = 0, last = 0, number = 0, port = 0;
		/* Bind the channel to a port, starting at a random port within the range
		 * and moving up (wrapping around) until a bind succeeds.
		 */

		// Convert the address as needed
		InetAddress localAddr = null;
		if (addr != null) {
			try {
				localAddr = InetAddress.getByName(addr);
			} catch (UnknownHostException uhe) {
				throw new IOException("Failed to resolve address: " + addr);
			}
		}
		
		// Set up the port range, if any
		if (startPort == 0 && endPort == 0) {
			number = 0;
			port = 0;
		} else {			
			first = Math.min(65535, Math.max(1024, startPort));
			last = Math.min(65535, Math.max(1024, endPort));
			// Reversed bounds are accepted and swapped, so 6000-5000 behaves like 5000-6000.
			if (first > last) {
				int t = first;
				first = last;
				last = t;
			}

			// Subtract the two to get the range
			number = Math.abs(last - first);
			
			// Pick the random port to try to bind first
			port = (int) ((Math.random() * number) + first);
		}
		
		// Loop in attempts to bind as needed
		for (int i=0; i<=number; i++) {
			try {
				bindSocket(new InetSocketAddress(localAddr, port));
				break;
			} catch (SocketException ioe) {
				// Failed to bind, close the channel and try the next port
				onClose();
				port++;
				// Wraps to the bottom after passing the top, so every port in the range is tried
				// once.
				if (port > first + number)
					port = first;
			}
		}
		
		// Validate the socket bound
		if (isBound() == false)
			throw new SocketException("Failed to bind a UDP channel in range: " + first + "-" + (number + first) +
					" addr = " + addr);
	}
	
	public void bindFromConfig(String address, String range) throws IOException {
		if (range == null)
			range = "*";

		if (address == null)
			address = "*";

		// Validate the port range
		if (!range.equalsIgnoreCase("*") && !range.matches("\\d*\\s*-\\s*\\d*")) {
			logger.warning("The configuration contains an invalid UDP port range, " +
					"using any local port: " + range);
			range = "*";
		}
		
		// Validate the address
		if (!address.equalsIgnoreCase("*")) {
			try {
				InetAddress.getByName(address);
			} catch (UnknownHostException uhe) {
				address = "*";
			}
		}
		
		// "*", "*"
		if (range.equalsIgnoreCase("*") && address.equalsIgnoreCase("*")) {
			bindAnyPort();
			// Only reached after a successful bind, so channel is non-null here.
			logger.fine("Bound UDP Port: " + channel.socket().getLocalPort());
		}

		// "*", "A"
		else if (range.equalsIgnoreCase("*")) {
			bindAddress(address);
			logger.fine("Bound UDP Port: " + channel.socket().getLocalPort());
		}

		// "1234-2345", "*"
		else if (address.equalsIgnoreCase("*")) {
			bindPortRange(Integer.parseInt(range.substring(0, range.indexOf("-")).trim()),
					Integer.parseInt(range.substring(range.indexOf("-") + 1).trim()));
			logger.fine("Bound UDP Port: " + channel.socket().getLocalPort());
		}
		
		// "1234-4567", "A"
		else {
			bindAddressPortRange(address, Integer.parseInt(range.substring(0, range.indexOf("-")).trim()),
					Integer.parseInt(range.substring(range.indexOf("-") + 1).trim()));
			logger.fine("Bound UDP Port: " + channel.socket().getLocalPort());
		}
	}
	
	/**
	 * The channel is created lazily on the first bind. The buffer sizes are requests the OS may
	 * reduce. A port of 0 in addr lets the OS pick.
	 */
	protected void bindSocket(SocketAddress addr) throws IOException {
		// Create the channel if needed
		if (channel == null) {
			// Create the channel and set it non-blocking 
			channel  = DatagramChannel.open();
			channel.configureBlocking(false);
			
			// Grow the buffer if possible
			channel.socket().setReceiveBufferSize(512 * 1024);
			channel.socket().setSendBufferSize(512 * 1024);
		}
		
		// If the socket is already connected, throw an exception (invalid state)
		if (channel.isConnected())
			throw new IllegalArgumentException("Can't bind a connected socket.");
		// Binding a connected channel is refused above, since a connected channel already has its
		// local address.
		channel.socket().bind(addr);
	}
	
	/**
	 * Queues the packet for sending; it is encrypted if needed when written
	 * @param p packet to send
	 * @return always false
	 */
	@Override
	public boolean send(Packet p) {
		// Sends go out over the connected socket because the address is null. onConnect() throws
		// if the channel is not connected by then.
		return queueOutgoing(p, null);
	}

	/**
	 * Reads datagrams into a shared 2048-byte buffer. A larger datagram is truncated by the read,
	 * with the excess discarded. With keepReading it loops until a read yields nothing; otherwise
	 * it reads once.
	 */
	@Override
	public synchronized boolean onAccept(Object app) throws IOException {
	
		// Check the state of the channel, error it it's closed
		if (channel == null)
			throw new IOException("Socket is null");
		
		// If keepReading is set, loop until no more data is read
		int count = 1;
		boolean status = false;
		if (null == readBuffer) readBuffer = ByteBuffer.allocate(2048);
		while (count > 0) {
			// Make sure the buffer is clear
			readBuffer.clear();
			
			SocketAddress addr = null;
			if (channel.isConnected()) {
				// read() on a connected channel reports no sender, so the connected peer is used
				// as the source.
				addr = channel.socket().getRemoteSocketAddress();
				count = channel.read(readBuffer);
				readBuffer.flip();
				count = readBuffer.remaining();
			} else {
				addr = channel.receive(readBuffer);
				readBuffer.flip();
				// receive() returns null when nothing is waiting, which ends the loop.
				count = (addr != null) ? readBuffer.remaining() : 0;
			}
			
			// If data was read, process it
			if (count > 0) {
				recordReceived(count);
				
				// Track the last time we got data
				lastReceiveTime = System.currentTimeMillis();

				// Parse what's there!
				try {
					packetParser.parse(readBuffer);
					while (true) {
						Packet pkt = packetParser.nextPacket();
						if (pkt == null) {
							// True only once the parser is drained. A parse error returns false
							// immediately and skips any further reads in this call.
							status = true;
							break;
						} else {
							handlePacket(pkt, addr);
						}
					}
				} catch (ProtocolException pe) {
					logger.warning("Failed to parse UDP Packets " + pe.getMessage());
					return false;
				}
			}
			
			// If keepReading is false break
			if (!keepReading) {
				break;
			}
		}

		return status;
	}

	/**
	 * Queues the bytes as a single packet for sending.
	 * @param b array of bytes to send
	 */
	@Override
	public boolean sendBytes(byte[] b) throws IOException {
		return send(new Packet(b));
	}

	/**
	 * Takes the oldest received packet. A packet larger than dst is still removed and reported as
	 * -1. 0 means the queue was empty.
	 */
	@Override
	public int writeBytes(byte[] dst) {
		int rval = 0;
		if (inQueue.isEmpty()) {
			rval = 0;
		} else {
			QueuedPacket qp = ((QueuedPacket) inQueue.remove(0));
			byte [] b = qp.packet.getData();
			if (b.length > dst.length) {
				rval = -1;
			} else {
				System.arraycopy(b, 0, dst, 0, b.length);
				rval = b.length;
			}
		}
		return rval;
	}

	/**
	 * @return The current crypto manager for the channel, or null if it's unencrypted
	 */
	@Override
	public CryptoManager getCryptoManager() {
		return cryptoManager;
	}
	
	/**
	 * Encrypts the packet body if possible
	 * @param p packet to encrypt
	 * @return either the packet passed or an encrypted copy of the payload
	 * @throws IOException indicates encryption was attempted and failed
	 */
	protected Packet encryptIfNeeded(Packet p) throws IOException {
		/* If the channel has a crypto manager and that manager is actually ready for
		 * use (it has an active SA) then swap the packet for an encrypted packet.
		 */
		return (isReady() ? encrypt(p) : p);
	}

	
	/**
	 * Records the number of bytes recently sent for tracking bandwidth usage
	 * @param cnt number of bytes sent
	 */
	protected void recordSent(int cnt) {
		// Add to the total bytes sent since start
		if (cnt > 0) {
			bytesSent += cnt;
			sendWindowBytes += cnt;
		}
		
		long now = System.currentTimeMillis();
		if (sendWindowStart == 0) sendWindowStart = now;
		
		// The rate is recomputed once more than a second has passed since the window start, in
		// bits per second. 100000 bytes over 1600 ms gives 100000 * 8 * 1000 / 1600 = 500000.
		if (now - sendWindowStart > 1000) {
			sendRate = (int) ((sendWindowBytes * 8 * 1000L) / (now - sendWindowStart));
			sendWindowBytes = 0;
			sendWindowStart = now;
		}
	}
	
	/**
	 * Connects the bound channel to the remote address
	 * @param addr remote address
	 */
	protected void connectTo(SocketAddress addr) throws IOException {
		// Check for obvious errors
		if (addr == null)
			throw new IllegalArgumentException("Remote address is null.");
		if ((channel == null) || (channel.socket().isBound() == false))
			throw new IllegalArgumentException("Channel not bound yet.");
		if (channel.socket().isConnected())
			throw new IllegalArgumentException("Channel is already connected.");

		// Connect the channel
		channel.connect(addr);
	}
	
	public boolean queueOutgoing(Packet pkt, SocketAddress addr) {
		outQueue.add(new QueuedPacket(this, pkt, addr));
		return false;
	}

	/**
	 * Writes queued packets in order and removes each once written. A zero-length write leaves
	 * that packet and all later ones queued for the next call.
	 */
	@Override
	public synchronized boolean onConnect(Object app) throws IOException {

		// If the socket is null, fail
		if (channel == null)
			throw new IOException("Socket is null");
		boolean status = false;
		// Holding the list's lock is required while iterating a synchronized list. It also keeps
		// send() from adding during the drain.
		synchronized(outQueue) {
			Iterator it = outQueue.iterator();
	
			while (it.hasNext()) {
				QueuedPacket p = ((QueuedPacket) it.next());
				SocketAddress addr = p.address;
				
				// If no address was specified, attempt to send to an interface
				if (addr == null) {
					// If not connected, get out
					if (!isConnected()) {
						// Packets already sent in this call are gone from the queue. This one and
						// the rest stay queued.
						throw new IOException("Socket is not connected");
					}
				}
	
				// Encrypt packet if needed
				p.packet = encryptIfNeeded(p.packet);
	
				// Create a buffer for the packet
				ByteBuffer buffer = ByteBuffer.wrap(p.packet.getPayload());
				
				// Based on the type of packet, choose the send method
				int written = 0;
				if (addr == null)
					written = channel.write(buffer);
				else 
					written = channel.send(buffer, addr);

				// If 0 bytes were written, most likely the channel is full, return
				if (written == 0) {
					return false;
				}
				if (written > 0)
					recordSent(written);
				it.remove();
			}
			status = true;
		}
		
		return status;
	}

	/**
	 * @param pkt packet to encrypt
	 * @return the encrypted packet, or the packet passed if there is no active SA
	 */
	protected Packet encrypt(Packet pkt) throws IOException {
		// If the channel has a crypto manager, encrypt the object using the current active SA
		if ((cryptoManager != null) && (cryptoManager.getActiveSA() != null)) {
			// Change the packet into a secure data packet, allocating new bytes as needed
			SecurityAssociation sa = cryptoManager.getActiveSA();
			try {
				// The SA id travels with the ciphertext so the receiver can find the SA through
				// getAssociationId().
				pkt = new SecureDataPacket(sa.encrypt(pkt.getPayload()), sa.getId());
			} catch (CryptoException ce) {
				throw new IOException("Got an exception while encrypting secure data packet: " + ce.getMessage());
			}
		}
		
		return pkt;
	}

	/**
	 * Records the number of bytes recently received for tracking bandwidth usage
	 * @param cnt number of bytes received
	 */
	protected void recordReceived(int cnt) {
		// Add to the total bytes received since start
		if (cnt > 0) {
			bytesReceived += cnt;
			receiveWindowBytes += cnt;
		}
		
		long now = System.currentTimeMillis();
		if (receiveWindowStart == 0) receiveWindowStart = now;
		
		// Same one-second window and bits-per-second formula as recordSent().
		if (now - receiveWindowStart > 1000) {
			receiveRate = (int) ((receiveWindowBytes * 8 * 1000L) / (now - receiveWindowStart));
			receiveWindowBytes = 0;
			receiveWindowStart = now;
		}
	}

	@Override
	public boolean isConnected() {
		return ((channel != null) && (channel.isConnected()));
	}

	@Override
	public final synchronized boolean onRead(Object app) {
		return false;
	}

	@Override
	public boolean isReady() {
		return ((cryptoManager != null) && (cryptoManager.getActiveSAId() != -200));
	}

	// True when a crypto manager has been set
	@Override
	public boolean isClosed() {
		return ((cryptoManager != null));
	}

	/**
	 * Returns 0 since a plain UDP channel has no session ID
	 * @see com.fennoza.protocol.PacketChannel#getAvailable()
	 */
	@Override
	public int getAvailable() {
		return 0;
	}

	@Override
	public synchronized void onClose() {
		
		// Close the channel if needed
		if (channel != null) {
			try {
				Loggers.getLogger().fine("Closing UDP channel.");
				channel.close();
			} catch (IOException ioe) {
				Loggers.getLogger().log(Level.WARNING, "Got IOException while closing datagram channel: " + ioe.getMessage());
			}
			// Cleared so isConnected(), isBound() and the onAccept()/onConnect() checks see the
			// channel as gone.
			channel = null;
		}
	}

	@Override
	public final SelectableChannel getChannel() { return channel; }

	public void bindAnyPort() throws IOException {
		bindAddressPortRange(null, 0, 0);
	}

	public boolean isBound() {
		return ((channel != null) && (channel.socket().isBound()));
	}

	public long getBytesSent() { return bytesSent; }
	public long getBytesReceived() { return bytesReceived; }

	public long getLastReceiveTime() { return lastReceiveTime; }
	
}
