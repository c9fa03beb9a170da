package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Convenience class to provide a single location to add data to and to
 * remove the parsed packets from.
 *
 */
public class UdpPacketParser extends PacketQueue
{
	/**
	 * Lists the sub-parsers in the order hasPackets() and nextPacket() check them.
	 */
	protected List parsers = null; 
	
	protected UdpVideoPacketReader dataParser;
	protected RequiredPacketsPacketParser requiredPacketsParser;
	protected BandwidthAdjustPacketParser bandwidthAdjustParser;
	protected RegistrationPacketParser registrationParser;
	protected UdpDataPacketParser udpDataParser;
	protected SecureDataPacketReader unknownParser;
	protected RudpDataPacketParser rudpDataParser;
	protected HelloPacketParser helloParser;
	protected KeepAlivePacketParser keepAliveParser;
	protected ResetPacketParser resetParser;
	protected ControlPacketParser controlParser;
	
	public UdpPacketParser()
	{
		parsers = new LinkedList();
		dataParser = new UdpVideoPacketReader();
		requiredPacketsParser = new RequiredPacketsPacketParser();
		bandwidthAdjustParser = new BandwidthAdjustPacketParser();
		registrationParser = new RegistrationPacketParser();
		udpDataParser = new UdpDataPacketParser();
		unknownParser = new SecureDataPacketReader();
		rudpDataParser = new RudpDataPacketParser();
		helloParser = new HelloPacketParser();
		keepAliveParser = new KeepAlivePacketParser();
		resetParser = new ResetPacketParser();
		controlParser = new ControlPacketParser();
		
		// This order decides which queue nextPacket() drains first. Packets come out grouped by
		// type in list order, not in arrival order.
		parsers.add(dataParser);
		parsers.add(requiredPacketsParser);
		parsers.add(bandwidthAdjustParser);
		parsers.add(registrationParser);
		parsers.add(udpDataParser);
		parsers.add(unknownParser);
		parsers.add(rudpDataParser);
		parsers.add(helloParser);
		parsers.add(keepAliveParser);
		parsers.add(resetParser);
		parsers.add(controlParser);
	}
	
	/**
	 * Parses a byte array into packets. You should check {@link #hasPackets()}
	 * and {@link #nextPacket()} afterwards.
	 * 
	 * @param data data to parse
	 * @throws ProtocolException if exceptions are encountered parsing the packet
	 */
	public void parse(byte[] data) throws ProtocolException
	{
		parse(data, 0, data.length);
	}
	
	/**
	 * Parse the given number of bytes from the offset into an array. You should 
	 * check {@link #hasPackets()} and {@link #nextPacket()} afterwards.
	 * 
	 * @param data data to parse from
	 * @param offset offset into the array to start reading from
	 * @param length number of bytes to read
	 * @throws ProtocolException if exception occur parsing the packet
	 */
	public void parse(byte[] data, int offset, int length) throws ProtocolException
	{
		parse(ByteBuffer.wrap(data, offset, length));
	}
	
	public boolean hasPackets()
	{
		// This is true if any sub-parser has a queued packet. This class's own queue is never
		// filled.
		for (Iterator it = parsers.iterator(); it.hasNext();)
		{
			if (((PacketQueue)it.next()).hasPackets())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Drains the first non-empty queue in list order. It returns null once every queue is empty.
	 */
	public Packet nextPacket()
	{
		for (Iterator it = parsers.iterator(); it.hasNext();)
		{
			PacketQueue q = (PacketQueue)it.next();
			if (q.hasPackets())
				return (Packet)q.nextPacket();
		}
		
		return null;
	}
	
	/**
	 * Perform a full parse of the data and parse the packets. 
	 * 
	 * @param buffer the data to parse
	 * @throws ProtocolException If an exception is encountered parsing the data
	 */
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		// Hand each packet to its parser, chosen by its first byte
		while (buffer.hasRemaining())
		{
			// This peeks without moving the position, so the chosen parser still sees the marker
			// byte.
			byte b = buffer.get(buffer.position());
			
			// Any first byte from 0x00 to 0x7F is a video data packet.
			if ((b & 0x80) == 0x00)
				dataParser.parse(buffer);
			else
			{
				// Java bytes are signed, so each case casts its marker to byte; for example,
				// (byte)0x80 is -128.
				switch(b)
				{
					case (byte)0x80: 
						requiredPacketsParser.parse(buffer); break;
						
					case (byte)0xAA: 
						controlParser.parse(buffer); break;
					
					case (byte)0xC0:
						bandwidthAdjustParser.parse(buffer); break;
						
					case (byte)0xE0:
						registrationParser.parse(buffer); break;
						
					case (byte)0xF0:
						udpDataParser.parse(buffer); break;	
						
					case (byte)0xF8:
						unknownParser.parse(buffer); break;
						
					case (byte)0xFC:
						rudpDataParser.parse(buffer); break;
					
					case (byte)0xFD:
						resetParser.parse(buffer); break;
						
					case (byte)0xFE:
						helloParser.parse(buffer); break;
					
					case (byte)0xFF:
						keepAliveParser.parse(buffer); break;
						
					default:
						// An exception from here or from any sub-parser ends the loop. The
						// position is left at the failing packet, and packets already parsed stay
						// queued.
						throw new ProtocolException("Unrecognized UDP Packet");
				}
			}
		}
	}
}
