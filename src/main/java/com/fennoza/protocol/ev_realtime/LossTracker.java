/*
 * Tracks which sequence numbers of a stream have arrived, using a sorted map from sequence number
 * to PacketEntry that runs from the oldest still-missing number to the next expected one. track
 * and handleAck mark entries received, fill gaps with pending entries, and trim received entries
 * off the front. getMissing depends on that front entry being unreceived: it reports pending
 * entries as missing and drops those left pending past the inherited timeout, handing them to the
 * listener as lost.
 */
package com.fennoza.protocol.ev_realtime;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketTracker;
import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedNumberedPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * PacketTracker Implementation for the ev_realtime protocol.
 */
public class LossTracker extends PacketTracker {

    protected SequenceNumber startSeq = new SequenceNumber(0);

    protected SortedMap packets = null;

    /**
     * Counts duplicate or too-old sequence numbers; the 21st such event throws and restarts the
     * count at zero.
     */
    protected int errorCount = 0;

    public LossTracker() {
        packets = new TreeMap();
    }

    /**
     * @see PacketTracker#track(Packet, SequenceNumber)
     */
    @Override
    public boolean track(Packet pkt, SequenceNumber seq) throws IOException {
        if (packets.isEmpty()) {
            // First packet: mark it received and open a pending entry for the next number; the
            // trim below removes the received one, so tracking 5 leaves just 6 pending.
            PacketEntry pe = new PacketEntry(this);
            pe.received = true;
            packets.put(seq, pe);
            packets.put(seq.next(), new PacketEntry(this));
        } else {
            if (!packets.containsKey(seq)) {
                // A number ordered before the oldest tracked key is behind the window and is
                // rejected, not added.
                if (SequenceNumber.compare((SequenceNumber) packets.firstKey(), seq) < 0) {
                    errorCount++;

                    if (errorCount > 20) {
                        errorCount = 0;
                        throw new IOException("Tracking Failed, stream error");
                    } else {
                        return false;
                    }
                }

                SequenceNumber last = (SequenceNumber) packets.lastKey();

                // Writes a fresh pending entry for each number from the newest key through seq;
                // with 6 newest and seq 8, entry 6 is rewritten and 7 and 8 are added, then 9 is
                // added below, leaving 6 and 7 missing.
                while (SequenceNumber.compare(last, seq) >= 0) {
                    packets.put(last, new PacketEntry(this));
                    last = last.next();
                }
                PacketEntry entry = (PacketEntry)packets.get(seq);
                if (entry.received) {
                    return false;
                } else {
                    entry.received = true;
                }

                // Keeping a pending entry after the newest received number gives the trim loop an
                // unreceived entry to stop at.
                if (((SequenceNumber) packets.lastKey()).equals(seq)) {
                    packets.put(seq.next(), new PacketEntry(this));
                }
            } else {
                PacketEntry pe = (PacketEntry)packets.get(seq);
                if (pe.received) {
                    errorCount++;

                    if (errorCount > 20) {
                        errorCount = 0;
                        throw new IOException("Tracking Failed, stream error");
                    } else {
                        return false;
                    }
                } else {
                    pe.received = true;
                }

                if (((SequenceNumber) packets.lastKey()).equals(seq)) {
                    packets.put(seq.next(), new PacketEntry(this));
                }
            }
        }

        while (((PacketEntry)packets.get(packets.firstKey())).received) {
            packets.remove(packets.firstKey());
        }

        return true;
    }

    /**
     * @see PacketTracker#handleAck(SequencedNumberedPacket)
     */
    @Override
    public boolean handleAck(SequencedNumberedPacket pkt) throws IOException {
        // Acks share the same window, so an ack for an already-seen number counts as a duplicate.
        return track(pkt, pkt.getSequenceNumber());
    }

    /**
     * @see PacketTracker#getMissing()
     */
    @Override
    public Set getMissing() {
        TreeSet retSet;

        if (packets.isEmpty()) {
            retSet = new TreeSet();
        } else {
            PacketEntry pe = (PacketEntry)packets.get(packets.firstKey());
            // track leaves the first entry unreceived, so a received one here breaks the window's
            // ordering.
            if (pe.received) {
                throw new IllegalStateException("The first packet in our list has been " +
                        "received, seq = " + packets.firstKey());
            }

            retSet = new TreeSet();

            SequenceNumber next = (SequenceNumber) packets.firstKey();
            int timeout = this.timeout;

            ArrayList lostPkts = null;

            while (!packets.isEmpty() && SequenceNumber.compare(next, (SequenceNumber)packets.lastKey()) >= 0) {
                pe = (PacketEntry) packets.get(next);
                if (!pe.received) {

                    // The first call to find a number pending starts its clock and still reports
                    // it missing; later calls compare against the timeout.
                    if (pe.timestamp == -1) {
                        pe.timestamp = System.currentTimeMillis();
                    } else if ((System.currentTimeMillis() - pe.timestamp) > timeout) {
                        // the packet timed out: drop every entry up to and including it,
                        // and report them as lost
                        SequenceNumber first = (SequenceNumber) packets.firstKey();
                        // Every key from the front through the timed-out one is removed and listed
                        // as lost, whether or not it was received.
                        while (first != null && SequenceNumber.compare(first, next) >= 0 ) {
                            if (lostPkts == null) {
                                lostPkts = new ArrayList();
                            }
                            lostPkts.add(first);

                            // and now remove it.
                            packets.remove(first);
                            // and then take the next first
                            first = (!packets.isEmpty() ? (SequenceNumber)packets.firstKey() : null);
                        }

                        next = next.next();
                        continue;
                    }

                    retSet.add(next);
                }
                next = next.next();
            }

            // Received entries left at the front after a timeout are trimmed, as track does.
            while (!packets.isEmpty() && ((PacketEntry)packets.get(packets.firstKey())).received) {
                packets.remove(packets.firstKey());
            }

            // The listener gets one call per getMissing with all lost numbers, after the front is
            // trimmed.
            if (listener != null && lostPkts != null) {
                listener.packetLost(lostPkts);
            }
        }

        return retSet;
    }

    /**
     * @see PacketTracker#reset()
     */
    @Override
    public void reset() {
        // With the map empty, the next track takes the first-packet path; errorCount keeps its
        // value.
        packets.clear();
    }

}
