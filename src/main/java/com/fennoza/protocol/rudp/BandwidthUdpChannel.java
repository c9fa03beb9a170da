package com.fennoza.protocol.rudp;

import com.fennoza.protocol.AbstractBandwidthMonitor;
import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketLossListener;
import com.fennoza.protocol.PacketTracker;
import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedNumberedPacket;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.udp.BandwidthAdjustPacket;
import com.fennoza.protocol.udp.KeepAlivePacket;
import com.fennoza.protocol.udp.RequiredPacketsPacket;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

/**
 * Registered UDP channel that tracks received video packets, requests missing
 * packets to be resent and sends bandwidth adjustment requests.
 */
public class BandwidthUdpChannel extends RegisteredUdpChannel implements PacketLossListener {
	private LinkedList pendingPackets = new LinkedList();
	
	// Handle the probe management for the lifetime of the channel
	private PacketTracker probeManager = PacketTracker.create();
	
	private AbstractBandwidthMonitor bandwidthController;
	
	// Next sequence values to use for resend and probe
	private SequenceNumber prpSequence;
	private SequenceNumber requestSequence;

	// Last time a bandwidth request was sent to change
	private long lastRequestTime = -1;

	private PacketLossListener listener = null;
	
	
	public BandwidthUdpChannel() throws IOException {
		this(null, Integer.parseInt(ServerConfig.getSetting("max_latency")),
				Integer.parseInt(ServerConfig.getSetting("bandwidth_modifier")), true);
	}
	
	public BandwidthUdpChannel(DatagramChannel sock, int latency, int bw_offset, boolean keep) throws IOException {
		super(sock, keep);

		// Get notified of lost packets
		probeManager.setListener(this);
		
		bandwidthController = AbstractBandwidthMonitor.newInstance(latency, bw_offset);

		// Generate the sequence numbers for the PRP packets being sent
		prpSequence = new SequenceNumber((int) (Math.random() * 65535.0), 16);
		requestSequence = new SequenceNumber((int) (Math.random() * 65535.0), 16);
		
		lastRequestTime = -1;
		
		listener = null;
	}
	
	public BandwidthUdpChannel(boolean keep) throws IOException {
		this(null, Integer.parseInt(ServerConfig.getSetting("max_latency")),
				Integer.parseInt(ServerConfig.getSetting("bandwidth_modifier")), keep);
	}
	
	@Override
	public Packet getNextPacket() {
		// Only video packets accepted by the tracker are returned here. Every other packet type is
		// consumed in onAccept().
		if (pendingPackets.size() > 0) {	
			return (UdpVideoPacket) pendingPackets.removeFirst();
		} else {
			return null;
		}
	}
	
	public void setListener(PacketLossListener list) {
		listener = list;
	}
	

	@Override
	public boolean onAccept(Object secondary) throws IOException {

		if (super.onAccept(secondary)) {
			// Track if any video packets came off
			boolean videoStatus = false;
			
			// Squish the packets!
			int requestedBw = -1;	// -1 means no requests
			while (true) {
				// super.getNextPacket() drains the base received queue, since this class's own
				// override reads only pendingPackets.
				Packet pkt = super.getNextPacket();
				
				// Break from here if no more packets
				if (pkt == null) {
					break;
				}
				
				if (pkt instanceof UdpVideoPacket) {
					int bw = bandwidthController.packetReceived((UdpVideoPacket) pkt);
					// Keeps the last positive request among this batch; -1 means none was made.
					requestedBw = (bw > 0) ? bw : requestedBw;
					
					// Offer the packet, if it returns true add it the pending packets
					if (probeManager.handleAck((SequencedNumberedPacket) pkt)) {
						pendingPackets.add(pkt);
						videoStatus = true;
					}
				} else if (pkt instanceof KeepAlivePacket) {
					// A keepalive asking for acknowledgement gets a non-acknowledging keepalive
					// back.
					if (((KeepAlivePacket) pkt).isAcknowledge()) {
						super.send(new KeepAlivePacket(false));
					}
				}
			}

			// Validate if any packets came off, we care (non-session related)
			if (videoStatus) {
				// Create the new packet data and add it to the receipt queue
				Packet response = null;
				
				// Missing packets requiring a resend start here
				// Always include the missing packets
				Set missing = probeManager.getMissing();
				if (missing != null && missing.size() > 0) {
					// Over 50 missing packets resets the tracker and fails the read instead of
					// sending a request.
					if (missing.size() > 50) {
						// Something has gone horribly wrong
						Loggers.getLogger().warning("Number of packets required is " +
								"too high, resetting: " + missing.size());
						probeManager.reset();
						throw new IOException("Too Many PRPs");
					}
					
					RequiredPacketsPacket prp = new RequiredPacketsPacket(prpSequence, missing);
					prpSequence = prpSequence.next();
					missing.size();
					response = new Packet(prp.getPayload());
				}
				
				// Send the packet change request if it has been long enough
				int reqDelay = Integer.parseInt(ServerConfig.getSetting("bandwidth_request_delay"));
				// Requests are rate-limited by bandwidth_request_delay in milliseconds, read on
				// every call. The first request, with lastRequestTime still -1, goes out at once.
				if (requestedBw != -1 && (lastRequestTime == -1 ||
						System.currentTimeMillis() - lastRequestTime > reqDelay)) {
					BandwidthAdjustPacket bap = new BandwidthAdjustPacket(requestSequence, requestedBw);
					requestSequence = requestSequence.next();
					lastRequestTime = System.currentTimeMillis();
					bandwidthController.changeRequested();
	
					// If there is already a packet, append the data
					if (response != null) {
						// Both requests go out in one datagram: the required-packets bytes first,
						// then the bandwidth bytes.
						byte[] b = new byte[response.getPayload().length + bap.getPayload().length];
						System.arraycopy(response.getPayload(), 0, b, 0, response.getPayload().length);
						System.arraycopy(bap.getPayload(), 0, b, response.getPayload().length, bap.getPayload().length);
						response = new Packet(b);
					} else {
						response = new Packet(bap.getPayload());
					}
				}
	
				// If we're updating the feedback controller send it now
				if (response != null) {
					super.send(response);
				}
			}

			// True whenever the base read succeeded, even if no video packet arrived.
			return true;
		}
		return false;
	}
	

	@Override
	public boolean onConnect(Object secondary) throws IOException {
		return super.onConnect(secondary);
	}

	/**
	 * Returns the current stream bandwidth of the bandwidth monitor
	 * @return the stream bandwidth, or 0 if there is no monitor
	 */
	public int getBandwidth() {
		return (bandwidthController != null ? bandwidthController.getStreamBandwidth() : 0); 
	}

	public int getRequestSequence() {
		return requestSequence.getValue();
	}

	public long getLastRequestTime() {
		return lastRequestTime;
	}

	@Override
	public void packetLost(ArrayList list) {
		if (listener != null) listener.packetLost(list);
	}
	
}
