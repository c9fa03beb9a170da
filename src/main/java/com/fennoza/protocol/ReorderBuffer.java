/*
 * Reorders sequenced packets in a window keyed by SequenceNumber and sorted by its wrap-around
 * comparison. add stores each packet at its number, fills skipped numbers with empty placeholders
 * and adds an empty slot just past the highest number. Readers walk from the lowest key and drop
 * entries older than the packet_timeout setting. A fresh empty slot stops in-order delivery until
 * it fills or expires. The timeout is read from ServerConfig on each call, so a non-numeric
 * setting throws NumberFormatException.
 */
package com.fennoza.protocol;

import com.fennoza.protocol.settings.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReorderBuffer
{
    private SortedMap entries = new TreeMap();

    // keep track of what we've received.
    private void insert(SequenceNumber number, Packet packet) {
        // The shift is 1 << (size-1), so a window holding 32768 entries of 16-bit numbers is
        // emptied before inserting; this keeps keys within the distance the proximity comparison
        // can order.
        if (entries.size() == ( 1 << number.getSize()-1) ) clear();
        // A first packet starts the window with its own entry plus an empty slot for the next
        // number.
        if (entries.isEmpty()) {
            entries.put(number, new WindowEntry(this, packet));
            entries.put(number.next(), new WindowEntry(this, null));
        }
        else if (SequenceNumber.compare((SequenceNumber)entries.firstKey(), number) >= 0) {
            // At or past the last key, placeholders fill the gap. For example, with window {5:p,
            // 6:empty}, inserting 8 adds 7 and 8 as empty, then gives 8 the packet and 9 an empty
            // slot.
            if (number.compareTo(entries.lastKey()) >= 0) {
                SequenceNumber found = ((SequenceNumber)entries.lastKey()).next();
                while (number.compareTo(entries.lastKey()) > 0) {
                    entries.put(found, new WindowEntry(this, null));
                    found = found.next();
                }
                entries.put(number, new WindowEntry(this, packet));
                entries.put(number.next(), new WindowEntry(this, null));
            }
            else {
                // Inside the window the entry is replaced, so a duplicate overwrites the earlier
                // packet and restarts its timestamp.
                entries.put(number, new WindowEntry(this, packet));
            }
        }
    }
    /**
     * Removes expired leading entries, then returns the packet of the first unexpired entry, or
     * null if that entry is an empty slot or none remains; the returned entry stays in the map.
     */
    public Packet takeNextPacket()
    {
        Packet result = null;
        int timeout = Integer.parseInt(ServerConfig.getSetting("packet_timeout"));
        long now = System.currentTimeMillis();
        Iterator it = entries.keySet().iterator();
        while (it.hasNext()) {
            SequenceNumber num = (SequenceNumber)it.next();
            WindowEntry entry = (WindowEntry)entries.get(num);
            if (now-entry.timestamp <= timeout) {
                if (entry.packet != null) result = entry.packet;
                break;
            }
            it.remove();
        }
        return result;
    }
    
    public void add(Packet packet) {
        // SequencedNumberedPacket does not extend SequencedPacket, so each type is checked; other
        // packet types are not stored.
        if (packet instanceof SequencedNumberedPacket)
            insert(((SequencedNumberedPacket)packet).getSequenceNumber(), packet);
        else if (packet instanceof SequencedPacket)
            insert(((SequencedPacket)packet).getSequenceNumber(), packet);
    }
    public void removeAll(List nums) {
        if (nums == null) return;
        Iterator it = nums.iterator();
        while (it.hasNext()) {
            entries.remove(it.next());
        }
    }

    /**
     * Collects packets in key order and removes every expired entry passed on the way, including
     * ones holding packets, so an expired gap is skipped. For example, {5:p, 6:expired empty, 7:p,
     * 8:empty} returns [p5, p7] and removes 6. Returned packets stay in the map.
     */
    public ArrayList getReadyPackets() {
        ArrayList result = new ArrayList();
        int timeout = Integer.parseInt(ServerConfig.getSetting("packet_timeout"));
        long now = System.currentTimeMillis();
        Iterator it = entries.keySet().iterator();
        while (it.hasNext()) {
            SequenceNumber num = (SequenceNumber)it.next();
            WindowEntry entry = (WindowEntry)entries.get(num);
            if (now-entry.timestamp > timeout) {
                it.remove();
            }
            else {
                if (entry.packet == null) break;
                else result.add(entry.packet);
            }
        }
        return result;
    }

    /**
     * Pops leading entries that already hold a packet or have expired, stopping at the first fresh
     * empty slot or when nothing is left.
     */
    public void removeExpired() {
        if (!entries.isEmpty()) {
            int timeout = Integer.parseInt(ServerConfig.getSetting("packet_timeout"));
            long now = System.currentTimeMillis();
            WindowEntry entry = (WindowEntry)entries.get(entries.firstKey());
            while (entry.packet != null || now-entry.timestamp > timeout) {
                entries.remove(entries.firstKey());
                if (entries.isEmpty()) break;
                entry = (WindowEntry)entries.get(entries.firstKey());
            }
        }
    }

    /**
     * Removes the lowest entry only if its packet has arrived, leaving a pending gap in place.
     */
    public void removeFirstIfReady() {
        if (!entries.isEmpty()) {
            WindowEntry entry = (WindowEntry)entries.get(entries.firstKey());
            if (entry.packet != null) entries.remove(entries.firstKey());
        }
    }

    public void clear() {
        entries.clear();
    }


    /**
     * True if any entry holds a packet, even behind a gap or past the timeout, so this can be true
     * while getReadyPackets returns an empty list.
     */
    public boolean hasReadyPacket() {
        Iterator it = entries.keySet().iterator();
        while (it.hasNext()) {
            WindowEntry entry = (WindowEntry)entries.get((SequenceNumber)it.next());
            if (entry.packet != null) return true;
        }
        return false;
    }


}
