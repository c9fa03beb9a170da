package com.fennoza.protocol.tcp;

import com.fennoza.protocol.AbstractBandwidthMonitor;
import com.fennoza.protocol.BandwidthAdjuster;
import com.fennoza.protocol.NumberedPacket;
import com.fennoza.protocol.Packet;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.packet.StreamPacketParser;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.util.logging.Level;

/**
 * tcp/BandwidthTcpChannel.java
 * Transmits data over a TCP channel.  It queues up outgoing data and tracks
 * incoming data.   Additionally, this class monitors incoming packets and
 * notifies a bandwidth listener when the stream bandwidth should change.
 */
public class BandwidthTcpChannel extends TcpSetupChannel {
	private StreamPacketParser messageQueue;
	private AbstractBandwidthMonitor bandwidthController;
	private BandwidthAdjuster bandwidthListener;
	/**
	 * Scratch buffer; received bytes move to the parser in chunks of up to 2048.
	 */
	private byte[] tempBuffer;
	
	/**
	 * Creates a channel without a previous TCP channel.
	 * @param listener the BandwidthAdjuster that will be notified when the
	 * 		stream speed changes.
	 */
	public BandwidthTcpChannel(BandwidthAdjuster listener) {
		this(listener, null);
	}
	
	public BandwidthTcpChannel(BandwidthAdjuster listener, TcpChannel channel) {
		// A missing or non-numeric setting throws NumberFormatException.
		this(
			listener,
			channel,
			Integer.parseInt(ServerConfig.getSetting("max_latency")),
			Integer.parseInt(ServerConfig.getSetting("bandwidth_modifier"))
		);
	}
	
	/**
	 * Initializes the internal data for BandwidthTcpChannel from a previous
	 * TcpChannel.
	 * @param listener the BandwidthAdjuster that will be notified when the
	 * 		stream speed changes.
	 * @param channel the previous channel, may be null
	 * @param maxLatency the maximum latency for the bandwidth monitor
	 * @param bandwidthModifier the bandwidth modifier for the bandwidth monitor
	 */
	public BandwidthTcpChannel(
		BandwidthAdjuster listener,
		TcpChannel channel,
		int maxLatency,
		int bandwidthModifier
	) {
		super(channel);
		bandwidthListener = listener;
		messageQueue = new StreamPacketParser();
		bandwidthController =
			AbstractBandwidthMonitor.newInstance(
				maxLatency,
				bandwidthModifier
			);
		tempBuffer = new byte[2048];
	}
	
	/**
	 * Wrapper for getNextMessage.
	 */
	@Override
	public Packet getNextPacket()
	{
		return getNextMessage();
	}
	
	/**
	 * Reads from the socket and, once the channel is set up, feeds the
	 * received bytes to the packet parser.
	 */
	@Override
	public boolean onAccept(Object keyObject)
			throws IOException {
		boolean retVal = false;
		// Only runs when bytes were read; a zero-byte read returns false without draining.
		if (super.onAccept(keyObject)) {
			try {
				// Before setup, bytes stay in receiveBuffer so finishSetup can read the
				// switch_stream response from them.
				if (isSetup()) {
					int received;
					while (true) {
						// Drains everything queued: 5000 bytes arrive as 2048, 2048 and 904, and
						// then 0 ends the loop.
						received = writeBytes(tempBuffer);
						if (received > 0) {
							messageQueue.appendBytes(tempBuffer, 0, received);
						}else{
							break;
						}
					}
				}
				retVal = true;
			} catch (ProtocolException ex) {
				throw new IOException("Failed to parse buffer");
			}
		}
		return retVal;
	}
	
	@Override
	public int getBandwidth() {
		return bandwidthController.getStreamBandwidth();
	}
	
	/**
	 * Returns the next packet parsed from the received data and lets the
	 * bandwidth monitor inspect it.
	 * @return the next available packet.  A null value is returned if there
	 * are not enough bytes queued up to generate a message.
	 */
	public NumberedPacket getNextMessage()
	{
		// Null when no complete packet is queued. Any packet that is not a NumberedPacket throws
		// ClassCastException here.
		NumberedPacket message = (NumberedPacket) messageQueue.nextPacket();
		if (message != null){
			int newBandwidth =
				bandwidthController.packetReceived(message);
			// -1 means the monitor wants no change.
			if (newBandwidth != -1) {
				if (bandwidthListener != null) {
					Loggers.getLogger().fine(
						"Changing bandwidth to " +
						newBandwidth + " bits/sec"
					);
					bandwidthListener.adjustBandwidth(newBandwidth);
				} else {
					Loggers.getLogger().log(
						Level.WARNING,
						"Need to change bandwidth but bandwidth listener is null."
					);
				}
				// Runs even when the listener is null, so the monitor records the change as
				// requested either way.
				bandwidthController.changeRequested();
			}
		}
		return message;
	}
}
