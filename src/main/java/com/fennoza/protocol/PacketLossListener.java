package com.fennoza.protocol;

import java.util.ArrayList;

/**
 * Interface for objects that want to be notified of packet loss.
 */
public interface PacketLossListener
{
	/*****************************************************************************************
	 * Called to notify listeners that the passed in list of packet numbers are lost
	 * 
	 * 
	 * @param lostPackets
	 ****************************************************************************************/
	public void packetLost(ArrayList lostPackets);
}
