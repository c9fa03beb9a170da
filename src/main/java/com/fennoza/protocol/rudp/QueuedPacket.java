package com.fennoza.protocol.rudp;

import com.fennoza.protocol.Packet;

import java.net.SocketAddress;

/**
 * Associates a packet instance with the SocketAddress it came from or goes to.
 */
public class QueuedPacket {
	final UdpChannel owner;
	public Packet packet = null;
	/**
	 * Source for received packets, destination for outgoing ones; null means the connected peer.
	 */
	public SocketAddress address = null;
	public QueuedPacket(UdpChannel owner, Packet pkt, SocketAddress addr) {
		this.owner = owner;
		this.packet = pkt;
		this.address = addr; 
	}
}
