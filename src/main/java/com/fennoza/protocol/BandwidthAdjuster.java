package com.fennoza.protocol;

/**
 * Interface for an object that can adjust bandwidth.
 */
public interface BandwidthAdjuster {
    /**
     * Called to adjust bandwidth
     * @param adjustment Amount to adjust bandwidth by
     */
    public void adjustBandwidth(int adjustment);
}
