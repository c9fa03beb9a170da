package com.fennoza.protocol.tcp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketChannel;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.crypto.CryptoException;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.packet.SecuredPacket;
import com.fennoza.protocol.packet.SizedPacket;
import com.fennoza.protocol.packet.TcpPacketParser;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * tcp/TcpChannel.java
 * Transmits data over a TCP channel.  It queues up outgoing data and tracks
 * incoming data.
 */
public class TcpChannel implements PacketChannel
{
	/**
	 * Null until a connected socket is supplied or connect runs; onClose sets it back to null.
	 */
	protected SocketChannel channel;
	/**
	 * Stays in write mode between calls: appendToSendBuffer puts into it, and onConnect flips,
	 * writes and compacts it.
	 */
	protected ByteBuffer sendBuffer;
	protected ByteBuffer readBuffer;
	/**
	 * Also kept in write mode; writeBytes flips, drains and compacts it.
	 */
	protected ByteBuffer receiveBuffer;
	protected TcpPacketParser parser;
	protected long receivedBytes = 0;
	protected long sentBytes = 0;
	protected long sentSampleStart = 0;
	protected int sentInWindow = 0;
	protected int sentRate = 0;
	protected long receivedSampleStart = 0;
	protected int receivedInWindow = 0;
	protected int receivedRate = 0;
	/**
	 * Non-null puts the channel in framed mode (isClosed returns true): incoming bytes are parsed
	 * into packets and outgoing bytes are wrapped.
	 */
	protected CryptoManager securityController = null;
	
	/**
	 * Totals across every TcpChannel instance.
	 */
	public static long totalBytesSent = 0;
	public static long totalBytesReceived = 0;
	
	public TcpChannel(){
		this((SocketChannel)null);
	}
	
	public TcpChannel(SocketChannel setChannel){
		// A supplied socket must already be connected and non-blocking, because reads and writes
		// here never wait for data.
		if (setChannel != null) {
			if (!setChannel.isConnected()) {
				throw new IllegalArgumentException("Socket is not connected");
			} else if(setChannel.isBlocking()) {
				throw new IllegalArgumentException("Socket is blocking");
			}
			channel = setChannel;
			try{
				// Small frames go out immediately. A failure is ignored and the socket keeps its
				// default.
				channel.socket().setTcpNoDelay(true);
			} catch(SocketException e) { }
		}
		// A missing or non-numeric setting makes parseInt throw NumberFormatException from the
		// constructor. Both buffers grow later on demand.
		int bufferSize = Integer.parseInt(
			ServerConfig.getSetting("max_tcp_data_buffer_size"));
		receiveBuffer = ByteBuffer.allocate(bufferSize);
		sendBuffer = ByteBuffer.allocate(bufferSize);
		parser = new TcpPacketParser();
	}
	
	/**
	 * Returns null when there is no manager, no association for the packet's id, or decryption
	 * fails; the caller then skips the packet.
	 */
	private byte[] decrypt(SecuredPacket packet){
		byte[] data = null;
		if (packet != null && securityController != null){
			try{
				SecurityAssociation sa =
					securityController.getSA(
						packet.getSecurityAssociationId()
					);
				if (sa != null) {
					data = sa.decrypt(
						packet.getData()
					);
				}
				else
				{
					Loggers.getLogger().warning(
						"Don't have a valid SecurityAssociation for ID: " +
						packet.getSecurityAssociationId()
					);
				}
			}catch(CryptoException ex){
				Loggers.getLogger().warning(
					"Got an exception while decrypting Secure TCP Packet, " +
					"discarding it: " + ex.getMessage()
				);
			}
		}
		return data;
	}
	
	private byte[] encrypt(byte[] data, int offset, int length){
		byte[] encryptedData = null;
		try{
			// Copies just the slice, because the association's encrypt takes a whole array.
			byte[] dataCopy = new byte[length];
			System.arraycopy(data, offset, dataCopy, 0, length);
			encryptedData = securityController.getActiveSA().encrypt(
				dataCopy
			);
			Packet packet = new SecuredPacket(
				encryptedData,
				securityController.getActiveSAId()
			);
			// The queued bytes are the whole SecuredPacket carrying the active association id, not
			// the bare ciphertext.
			encryptedData = packet.getPayload();
		}catch(CryptoException ex){
			Loggers.getLogger().warning(
				"Got an exception while encrypting Secure TCP Packet, " +
				"discarding it: " + ex.getMessage()
			);
			encryptedData = null;
		}
		return encryptedData;
	}
	
	/**
	 * Smallest power of two at or above value, never below 2: 3000 gives 4096, 4096 stays 4096,
	 * and 0 or 1 give 2.
	 */
	private int nextPowerOfTwo(int value){
		int retVal = 2;
		while(value > retVal){
			retVal*=2;
		}
		return retVal;
	}
	
	private void appendToSendBuffer(byte[] data){
		// Drop the data if it is null or we don't have a valid sendBuffer
		if (data != null && sendBuffer != null){
			// If we don't have enough room, need to make a new buffer and flush
			// the old one to it.
			if (sendBuffer.remaining() < data.length) {
				// New capacity covers the old capacity plus the new bytes, rounded up: capacity
				// 4096 plus 5000 bytes gives 16384.
				ByteBuffer oldBuffer = sendBuffer;
				sendBuffer = ByteBuffer.allocate(
					nextPowerOfTwo(oldBuffer.capacity()+data.length)
				);
				// Flip so only the bytes already queued are copied, and they stay ahead of the new
				// data.
				oldBuffer.flip();
				sendBuffer.put(oldBuffer);
			}
			// We should have enough room to put the data onto the buffer at
			// this point.  Wrap in a try-catch for the rare case that we don't.
			try{
				sendBuffer.put(data);
			}catch(BufferOverflowException e){
				Loggers.getLogger().warning("sendBytes failed, pos = "+
					sendBuffer.position() + ", limit = " +
					sendBuffer.limit() + ", cap = "+ sendBuffer.capacity() +
					", bytes = " + data.length);
				// Rethrown after logging, so the caller learns the data was not queued.
				throw e;
			}
		}
	}
	
	/**
	 * TCP does not have full parsing capabilities in its control channel, so
	 * do nothing.
	 * @return null
	 */
	@Override
	public Packet getNextPacket()
	{
		return null;
	}
	
	/**
	 * Internal method to update the current bandwidth statistics for data
	 * received over this channel.
	 */
	protected void updateReceiveRate(int count)
	{
		// Add to the totals
		if (count > 0){
			receivedBytes += count;
			receivedInWindow += count;
		}
		long now = System.currentTimeMillis();
		// If this is the first sample, remember the time
		if (receivedSampleStart == 0)
		{
			receivedSampleStart = now;
		}
		// If the sample window has expired, calculate the current rate
		// and setup a new sampling window.
		if (now - receivedSampleStart > 1000)
		{
			// Converts bytes to bits per second: 1500 bytes over 1200 ms gives 1500*8000/1200 =
			// 10000. A window closes only when a call arrives more than 1000 ms after it opened.
			receivedRate = (int)(receivedInWindow*8000L/(now - receivedSampleStart));
			receivedInWindow = 0;
			receivedSampleStart = now;
		}
	}
	
	/**
	 * Assigns a CryptoManager object to this TcpChannel to Handle decryption
	 * duties.
	 * @param security the CryptoManager to be assigned.
	 */
	public void setSecurity(CryptoManager security){
		securityController = security;
	}
	
	/**
	 * Connect this TcpChannel to a TCP server.
	 * @param host the hostname or IP of the remote peer.
	 * @param port the port number the remote peer is listening on.
	 * @throws IOException if already connected, or if the remote host is
	 * 		unknown or cannot be connected to.
	 */
	public void connect(String host, int port) throws IOException
	{
		if(isConnected()) throw new IOException("Already Connected");
		// An existing but unconnected channel, such as one with a pending connect, is closed
		// before it is replaced.
		if (channel != null) onClose();
		// connect
		channel = SocketChannel.open();
		// A non-blocking connect returns before the handshake finishes; onRead must call
		// finishConnect, and isConnected stays false until then.
		channel.configureBlocking(false);
		channel.socket().setTcpNoDelay(true);
		InetSocketAddress address = new InetSocketAddress(
			host,
			port
		);
		// An unresolved host throws before any connect attempt is made.
		if (address != null && !address.isUnresolved())
		{
			channel.connect(address);
		}else{
			throw new IOException(
				"Could not resolve address: " + host + ":" + port
			);
		}
	}
	
	/**
	 * Queues up a packet to be written to the network.  This encrypts the
	 * packet data if appropriate.  If the length of the data exceeds the
	 * maximum encryption frame size, the packet is encrypted and sent in
	 * segments.  Note:  when this method returns it does not mean that the
	 * data was written.  Use onConnect() to determine when data is written.
	 * @param packet The packet to be written.
	 * @return false always
	 */
	@Override
	public boolean send(Packet packet){
		return sendBytes(packet.getPayload());
	}
	
	/**
	 * Reads available data from the socket into the receive buffer.  If a
	 * security manager is assigned, the data is parsed into packets and
	 * secured packets are decrypted.
	 * @return true if any bytes were read
	 */
	@Override
	public boolean onAccept(Object notificationSystem)
		throws IOException
	{
		if(!isConnected()) throw new IOException("Read failed, Channel is not connected");
		if (readBuffer == null) {
			int readSize = Integer.parseInt(ServerConfig.getSetting("max_tcp_data_buffer_size"));
			// The read chunk is half the configured size, or 8192 when the setting is zero or
			// negative. It is allocated once and reused for every read.
			readBuffer = ByteBuffer.allocate(readSize<=0? 8192 : (readSize/2));
		}
		if (readBuffer == null) throw new IOException("Allocating buffer failed");
		if (channel == null) throw new IOException("Socket has closed, is null");
		readBuffer.clear();
		int read = channel.read(readBuffer);
		// -1 means the peer closed its side.
		if (read < 0) throw new IOException("Socket has closed");
		if (read > 0){
			readBuffer.flip();
			if(isClosed()) {
				try {
					// The parser keeps partial packets across calls, so a frame split over two
					// reads is emitted once it is complete.
					parser.append(readBuffer);
					byte[] data;
					Packet packet;
					while(parser.hasPackets()) {
						packet = parser.nextPacket();
						// Secured packets whose decryption fails give null and are skipped; other
						// packets pass their data through unchanged.
						data = packet instanceof SecuredPacket? decrypt((SecuredPacket)packet) : packet.getData();
						if(data != null) {
							// Before putting it on the buffer, part of the buffer will need
							// to be removed
							if (data.length > receiveBuffer.remaining()) {
								// Grows to queued bytes plus new data: 100 queued bytes and 80
								// incoming give capacity 180. In framed mode an overflow never
								// drops the connection.
								receiveBuffer.flip();
								ByteBuffer tempBuffer = ByteBuffer.allocate(receiveBuffer.limit() + data.length);
								tempBuffer.put(receiveBuffer);
								receiveBuffer = tempBuffer;
							}
							receiveBuffer.put(data);
						}
					}
				} catch (ProtocolException ex) {
					// Packets already moved into receiveBuffer before the error are kept, and the
					// read still counts as successful.
					Loggers.getLogger().warning("Caught Exception trying to parse TCP packets");
				}
			}else{
				// Put the data into the buffer if there is room, on overflow
				// drop the connection.
				try{
					// Raw mode keeps a fixed capacity; more unread data than fits ends the
					// connection through IOException.
					receiveBuffer.put(readBuffer);
				}catch(BufferOverflowException e){
					throw new IOException("Buffer overflow, dropping TCP connection");
				}
			}
		}
		// Update the bandwidth rate
		updateReceiveRate(read);
		// read may be 0 here, which adds nothing.
		totalBytesReceived+=read;
		return read > 0;
	}
	
	/**
	 * Queues up bytes to be written to the network.  If the data exceeds the
	 * maximum encryption frame size, the data is encrypted and sent in
	 * segments.  Note: when this method returns it does not mean that the
	 * data was written.  Use onConnect() to determine when data is written.
	 * @param data the byte array to be queued for sending
	 * @return false always
	 */
	@Override
	public boolean sendBytes(byte[] data){
		if (data != null) {
			if(isClosed()) {
				// Ready to encrypt the data and send it
				if (isReady()) {
					SecurityAssociation sa = securityController.getActiveSA();
					byte[] encryptedData;
					int index = 0;
					int dataLength;
					// Split the data so that each encrypted frame stays below
					// 2048 bytes.
					while(index < data.length) {
						dataLength = data.length - index;
						// Shrinks a chunk to getDecryptedSize(2048) plaintext bytes when its
						// encrypted form would reach 2048, so every frame stays below 2048.
						if (sa.getEncryptedSize(dataLength) >= 2048) dataLength = sa.getDecryptedSize(2048);
						encryptedData = encrypt(data, index, dataLength);
						index+=dataLength;
						appendToSendBuffer(encryptedData);
					}
				}
				// We don't have a valid key yet, so send an unencrypted
				// sized packet.
				else{
					int index = 0;
					int dataLength;
					while(index < data.length) {
						dataLength = data.length - index;
						// Plaintext framing uses the same limit: 5000 bytes become SizedPackets of
						// 2048, 2048 and 904.
						if (dataLength >= 2048) dataLength = 2048;
						Packet packet = new SizedPacket(data, index, dataLength);
						index+=dataLength;
						appendToSendBuffer(packet.getPayload());
					}
				}
			}
			// No security manager assigned, so just send it raw.
			else{
				// Without a manager the bytes are queued exactly as given.
				appendToSendBuffer(data);
			}
		}
		return false;
	}
	
	/**
	 * Copies the queued up data into the byte array provided as input.
	 * @param data a byte array that will be filled with queued data.
	 * @return the number of bytes written to the data array
	 */
	@Override
	public int writeBytes(byte[] data){
        // flip switches to read mode, and compact then moves unread bytes to the front and
        // restores write mode, so repeated calls continue where the last one stopped. Returns 0
        // when nothing is queued and is never negative.
        int len = receiveBuffer.flip().remaining();
        if (len > data.length) {
        	len = data.length;
        }
        if (len > 0) {
            receiveBuffer.get(data, 0, len);
        }
        receiveBuffer.compact();
        return len;
	}
	
	/**
	 * Returns the CryptoManager assigned to this channel.
	 */
	@Override
	public CryptoManager getCryptoManager() {
		return securityController;
	}
	
	/**
	 * Internal method to update the current bandwidth statistics for data
	 * transmitted over this channel.
	 */
	protected void updateSendRate(int count)
	{
		// Add to the total sent bytes
		if (count > 0){
			sentBytes += count;
			sentInWindow += count;
		}
		long now = System.currentTimeMillis();
		// Need to update sent rate.  Set the start time if it hasn't been
		// yet, update the window buffer size if its time, and finally
		// calculate and set the current transmission rate.
		if (sentSampleStart == 0)
		{
			sentSampleStart = now;
		}
		if (now - sentSampleStart > 1000)
		{
			sentRate = (int)(sentInWindow*8000L/(now - sentSampleStart));
			sentInWindow = 0;
			sentSampleStart = now;
		}
	}
	
	/**
	 * This is called when there is data ready to be sent on the channel
	 */
	@Override
	public boolean onConnect(Object keyObject)
		throws IOException
	{
		int sent;

		if(!isConnected()) throw new IOException("Write failed, Channel is not connected");
		// Get the data ready to be sent and send it.  Any data that doesn't
		// get sent gets compacted so that the next write will restart
		sendBuffer.flip();
		// A non-blocking write may send only part; compact keeps the rest for the next call.
		sent = channel.write(sendBuffer);
		if (sent < 0) throw new IOException("write failed");
		updateSendRate(sent);
		totalBytesSent+=sent;
		Loggers.getLogger().finest("TCP Channel sent " +
			sent + " bytes.");
		// True only when every queued byte has gone out.
		boolean flushed = !sendBuffer.hasRemaining();
		sendBuffer.compact();
		return flushed;
	}
	
	/**
	 * This method checks to determine if the socket is connected
	 */
	@Override
	public boolean isConnected()
	{
		return channel != null && channel.isConnected();
	}
	
	/**
	 * This method is called to finish the connection to a remote peer.
	 */
	@Override
	public boolean onRead(Object o)
		throws IOException
	{
		boolean connected = false;
		assert(channel != null);
		if (channel != null) {
			// Returns false while the handshake is still pending and throws IOException if it
			// failed.
			connected = channel.finishConnect();
		}
		return connected;
	}
	
	/**
	 * Check to determine if the SecurityAssociation is ready for encrypting /
	 * decrypting.
	 * @return true if the SecurityAssociation is ready, false otherwise
	 */
	@Override
	public boolean isReady()
	{
		// Encryption starts only once an active association exists; until then sendBytes sends
		// SizedPackets.
		return securityController != null && 
			securityController.getActiveSA() != null;
	}
	
	/**
	 * Returns true if a security manager has been assigned to this channel.
	 */
	@Override
	public boolean isClosed()
	{
		return securityController != null;
	}
	
	/**
	 * Returns zero, the available send capacity is not tracked.
	 * @return 0 always
	 */
	@Override
	public int getAvailable() {
		return 0;
	}
	
	/**
	 * This closes the socket channel
	 */
	@Override
	public void onClose()
	{
		if (channel != null)
		{
			Loggers.getLogger().finest("Closing TCP socket");
			try {
				channel.close();
			} catch (IOException e) {
				Loggers.getLogger().warning(
					"IOException while closing TCP channel: " + e.getMessage()
				);
			}
			// Cleared so isConnected reports false and connect can open a new socket.
			channel = null;
		}
	}
    
    /**
     * Returns the SelectableChannel for the Socket managed by this TcpChannel.
     */
    @Override
    public SelectableChannel getChannel() {
    	return channel;
    }
    
    /**
     * Returns the SocketChannel for the Socket managed by this TcpChannel.
     */
    public SocketChannel getSocketChannel() {
    	return channel;
    }
}
