package com.fennoza.protocol.ev_realtime;

/**
 * A simple class to help with the BandwidthMonitor class.
 */
class Sample {

    /** The instance of the monitor that we belong to. */
    final BandwidthMonitor monitor;

    /**
     * size is payload bytes, expected is the packet's number in ms, and elapsed is the gap since
     * the previous arrival.
     */
    public int size = 0;
    public int expected = 0;
    public int elapsed = 0;

    Sample(BandwidthMonitor monitor_) {
        monitor = monitor_;
    }
}
