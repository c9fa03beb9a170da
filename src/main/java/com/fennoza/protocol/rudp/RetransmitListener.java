package com.fennoza.protocol.rudp;

import com.fennoza.protocol.SequenceNumber;

/**
 * RUDPChannel passes either its retransmit timeout or its channelId as the second argument.
 */
public interface RetransmitListener
{
	/**
	 * Called when a retransmit timer is needed for a packet of the channel.
	 */
	public void onRetransmitTimer(RUDPChannel stream, int streamInId,
									SequenceNumber seq);
}
