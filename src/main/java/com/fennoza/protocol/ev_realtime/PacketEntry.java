package com.fennoza.protocol.ev_realtime;

/**
 * A class to keep track of whether we've received a packet that uses the ev_realtime protocol
 */
class PacketEntry {

    /** The tracker this entry belongs to. */
    final LossTracker tracker;

    /** A boolean indicating if this packet has been received. */
    public boolean received;

    /**
     * The time the packet was first found missing.
     * Starts off as -1.
     */
    public long timestamp;

    /**
     * New entries start unreceived with timestamp -1, which getMissing treats as not yet seen and
     * stamps on its first visit.
     */
    PacketEntry(LossTracker tracker_) {
        tracker = tracker_;
        received = false;
        timestamp = -1;
    }

}
