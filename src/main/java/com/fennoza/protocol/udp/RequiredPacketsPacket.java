/*
 * Requests missing packets by holding the first required sequence value plus up to 255 one-byte
 * offsets. It serializes them as 0x80, a 16-bit sequence number, the 16-bit first value, a count
 * byte, and then the offsets. One constructor takes values that are already decoded and
 * range-checks them. The other takes a set of SequenceNumber objects, sorts it, and turns
 * neighbouring entries into offsets.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedPacket;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class RequiredPacketsPacket extends SequencedPacket
{
	protected int firstRequired;
	/**
	 * Each entry is relative to the value before it, not to firstRequired; toString adds them up
	 * in order.
	 */
	protected int[] offsets;
	
	public RequiredPacketsPacket(SequenceNumber seq, int first, int[] offsets)
	{
		super(seq, null);
				
		if (seq.getSize() != 16)
			throw new IllegalArgumentException("Reverse seq number is too large");
		
		if (first > 0xFFFF)
			throw new IllegalArgumentException("Initial required packet is too large");
			
		if (first < 0)
			throw new IllegalArgumentException("required_packet was < 0");
			
		firstRequired = first;
		
		if (offsets.length > 0xFF)
			throw new IllegalArgumentException("Too many offsets, max is 255");
		
		for (int i = 0; i < offsets.length; i++)
			if (offsets[i] > 0xFF || offsets[i] < 0)
				throw new IllegalArgumentException("PR Packet offset out of range");
		
		this.offsets = new int[offsets.length];
		System.arraycopy(offsets, 0, this.offsets, 0, offsets.length);
	}
		
	public RequiredPacketsPacket(SequenceNumber sequenceNumber, Set requiredPackets)
	{
		super(sequenceNumber, null);
		
		if (requiredPackets == null)
			throw new IllegalArgumentException("Required packets set is null");
			
		if (requiredPackets.size() <= 0)
			throw new IllegalArgumentException("required packets count was <= 0");
	
		// TreeSet sorts the entries by their natural ordering and drops duplicates. The elements
		// must be SequenceNumber instances, or the cast below fails.
		TreeSet sortedPackets = new TreeSet();
		sortedPackets.addAll(requiredPackets);
		Iterator it = sortedPackets.iterator();
		SequenceNumber first = (SequenceNumber)it.next();
		firstRequired = first.getValue();
		// Removing the first entry leaves only the entries that need offsets, so size() below
		// counts exactly those.
		it.remove();
		SequenceNumber prev = first;
		// The count and each gap take one byte, so the list ends before a 256th offset or a gap
		// over 255; the numbers left out stay missing and are asked for on a later call.
		offsets = new int[Math.min(sortedPackets.size(), 0xFF)];
		int count = 0;
		
		for (; count < offsets.length && it.hasNext(); count++)
		{
			SequenceNumber cur = (SequenceNumber)it.next();
			offsets[count] = SequenceNumber.compare(prev, cur);
			// An offset too large for one byte ends the list without incrementing count, so copyOf
			// drops it. For example, if the second comparison gives 300, only the first offset is
			// kept.
			if (offsets[count] > 0xFF)
				break;
			prev = cur;
		}
		offsets = Arrays.copyOf(offsets, count);
	}
	
	public byte[] getPayload()
	{		
		if (cache == null)
		{
			// Six header bytes plus one per offset; for example, three offsets give 6 + 3 = 9
			// bytes.
			cache = new byte[6 + offsets.length];
			cache[0] = (byte)0x80;
			cache[1] = (byte)((sequenceNumber.getValue() & 0xFF00) >> 8);
			cache[2] = (byte)sequenceNumber.getValue();
			cache[3] = (byte)((firstRequired & 0xFF00) >> 8);
			cache[4] = (byte)firstRequired;
			cache[5] = (byte)offsets.length;			
			for (int i = 0; i < offsets.length; i++)
				cache[6+i] = (byte)offsets[i];
		}
		return cache;
	}

	public int getLength()
	{
		return 6 + offsets.length;
	}

	public int getFirstRequired()
	{
		return firstRequired;
	}
	
	public int[] getOffsets()
	{
		int[] newOffsets = new int[offsets.length];
		System.arraycopy(offsets, 0, newOffsets, 0, offsets.length);
		return newOffsets;
	}
	
	/**
	 * Prints absolute values by accumulating the offsets: a first value of 100 with offsets [2, 3]
	 * gives "[ 100, 102, 105 ]".
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[ ");
		buffer.append(firstRequired);
		int cur = firstRequired;
		for (int i = 0; i < offsets.length; i++)
		{
			buffer.append(", ");
			cur += offsets[i];
			buffer.append(cur);
		}
		buffer.append(" ]");
		return buffer.toString();
	}
}
