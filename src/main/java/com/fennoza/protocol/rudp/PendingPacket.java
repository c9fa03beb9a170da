/*
 * Holds one queued outgoing packet with its destination, sequence key and reliability flag, plus
 * send timing that the owning channel reads. The constructor stamps the creation time, and each
 * markSent records the send time, copies the channel's current retransmit timeout and counts the
 * send.
 */
package com.fennoza.protocol.rudp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.SequenceNumber;

import java.net.SocketAddress;

public class PendingPacket
{
	final RUDPChannel channel;
	
	public long createdAt = 0;
	public long lastSentAt = 0;
	public int timeout = 0;
	public int sendCount = 0;
	public Packet packet = null;
	public SequenceNumber seqKey = null;
	public SocketAddress address = null;
	public boolean reliable = true;

	public PendingPacket(RUDPChannel channel, Packet packet, SequenceNumber seqKey,
							SocketAddress address, boolean reliable)
	{
		this.channel = channel;
		this.packet = packet;
		this.seqKey = seqKey;
		this.address = address;
		this.reliable  = reliable;
		createdAt = System.currentTimeMillis();
	}

	public void markSent()
	{
		lastSentAt = System.currentTimeMillis();
		timeout = channel.getRetransmitTimeout();
		sendCount++;
	}
		
	@Override
	public String toString()
	{
		// Reports missing once more than timeout ms have passed since the last send; before any
		// send, lastSentAt and timeout are 0, so it reads true.
		return "PKT: " + seqKey + " timeout: " + 
					timeout + " missing: " + 
					((System.currentTimeMillis() - lastSentAt > timeout)
					? "true" : "false") + " snd_cnt: " + sendCount;
		
	}
}
