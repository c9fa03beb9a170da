package com.fennoza.protocol.ev_realtime;

import com.fennoza.protocol.AbstractBandwidthMonitor;
import com.fennoza.protocol.NumberedPacket;
import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.protocol.settings.ServerConfig;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A monitor that tracks the bandwidth of a stream and the bandwidth the client is handling.
 */
public class BandwidthMonitor extends AbstractBandwidthMonitor {

    /** the samples of recent packet arrivals. */
    protected LinkedList samples = new LinkedList();

    /**
     * the window of time in milliseconds we use to determine if the client can handle
     * the bandwidth requirement of the stream.
     */
    protected int windowMillis = 1000;

    /** the last time we noted a packet arrival. */
    protected long lastArrivalMillis = -1;

    /** the bandwidth of the stream. */
    protected volatile int streamBandwidth = 0;

    /** the bandwidth that the client is handling. */
    protected volatile int clientBandwidth = 0;

    /** the current (in milliseconds) of the packet backlog that is causing us to receive the packets so late. */
    protected int backlog = 0;

    /**
     * the recent (smaller window) of time in milliseconds the current backlog that is causing us to receive
     * packets so late.
     */
    protected int recentBacklog = 0;

    /** the time in milliseconds, we're willing to forsee for stream latency. */
    protected int maxLatency = 500;

    /**
     * the scaling factor between the observed bandwidth and the least amount of bandwidth that we'll allow the
     * bandwidth manager to use. 0-100. Default value is 85
     */
    protected int bandwidthModifier = 85;

    /** the last sequence number that we've seen. */
    protected SequenceNumber lastSeq = null;

    /**
     * Construct a new Bandwidth Monitor pulling the max_latency and bandwidth_modifier from the server's config.
     */
    public BandwidthMonitor() {
        // Integer.parseInt throws NumberFormatException if either setting is missing or not a
        // number.
        this(Integer.parseInt(ServerConfig.getSetting("max_latency")),
                Integer.parseInt(ServerConfig.getSetting("bandwidth_modifier")));
    }


    /**
     * Construct a new Bandwidth Monitor using the specified properties.
     *
     * @param maxLatency_ the max latency.
     * @param modifier_ the bandwidth modifier to use.
     */
    public BandwidthMonitor(int maxLatency_, int modifier_) {
        // Zero or negative values keep the defaults of 500 ms and 85, and no upper bound is
        // checked here.
        if (maxLatency_ > 0) {
            maxLatency = maxLatency_;
        }
        if (modifier_ > 0) {
            bandwidthModifier = modifier_;
        }
    }

    /**
     * @see AbstractBandwidthMonitor#changeRequested()
     */
    @Override
    public void changeRequested() {
        // This forgives maxLatency ms of backlog, clamped at 0: backlog -700 with maxLatency 500
        // becomes -200, and -300 becomes 0.
        backlog = backlog + maxLatency > 0 ? 0 : backlog + maxLatency;
        recentBacklog = 0;
    }

    /**
     * @see AbstractBandwidthMonitor#clear()
     */
    @Override
    public void clear() {
        samples.clear();
        lastArrivalMillis = -1;

        streamBandwidth = 0;
        clientBandwidth = 0;

        backlog = 0;
        recentBacklog = 0;
        lastSeq = null;
    }

    /**
     * @see AbstractBandwidthMonitor#getClientBandwidth()
     */
    @Override
    public int getClientBandwidth() {
        return clientBandwidth;
    }

    /**
     * @see AbstractBandwidthMonitor#getStreamBandwidth()
     */
    @Override
    public int getStreamBandwidth() {
        return streamBandwidth;
    }

    /**
     * @see AbstractBandwidthMonitor#packetReceived(NumberedPacket)
     */
    @Override
    public int packetReceived(NumberedPacket pkt) {
        int retValue = -1;

        // The first packet only starts the clock; nothing is measured and -1 is returned.
        if (lastArrivalMillis == -1) {
            lastArrivalMillis = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            // The packet's number is used as the milliseconds of stream it covers, so size -
            // millis is how far arrival fell behind.
            int size = pkt.getNumber();
            int millis = (int) (now - lastArrivalMillis);
            SequenceNumber thisSeq = (pkt instanceof UdpVideoPacket ? ((UdpVideoPacket)pkt).getSequenceNumber() : null);

            // Backlog is charged only for packets without a sequence number or newer than the last
            // one seen, and never on the first sequenced packet.
            if (thisSeq == null || lastSeq != null && SequenceNumber.compare(lastSeq, thisSeq) == 1) {
                // A 40 ms packet arriving 100 ms after the previous one adds -60; arriving early
                // cannot push backlog above 0.
                backlog += size - millis;
                if (backlog > 0) {
                    backlog = 0;
                }
            }

            // This is charged for every packet and zeroed by changeRequested, so it measures lag
            // since the last change.
            recentBacklog += size - millis;
            if (recentBacklog > 0) {
                recentBacklog = 0;
            }

            // If the sequence number is more recent then the last one we compare, remember it.
            if (thisSeq != null &&
                (lastSeq == null || SequenceNumber.compare(lastSeq, thisSeq) > 0) ) {
            	lastSeq = thisSeq;
            }

            Sample s = new Sample(this);
            s.size = pkt.getPayload().length;
            s.expected = size;
            s.elapsed = millis;

            // The newest sample goes first, so the window sums below run from most recent
            // backwards.
            samples.add(0, s);

            lastArrivalMillis = now;

            // Rates are computed only once more than three samples exist.
            if (samples.size() > 3) {
                Iterator it = samples.iterator();

                int bw = 0, bytes = 0, rbw = 0, rbytes = 0;

                while (it.hasNext()) {
                    Sample sa = (Sample) it.next();

                    boolean present = false;

                    // Samples are added until the total reaches windowMillis, and the sample that
                    // crosses it is still counted.
                    if (bw < windowMillis) {
                        present = true;
                        bytes += sa.size;
                        bw += sa.expected;
                    }

                    if (rbw < windowMillis) {
                        present = true;
                        rbytes += sa.size;
                        rbw += sa.elapsed;
                    }

                    // Samples outside both windows are dropped only while the list holds six or
                    // more, so at least five always remain.
                    if (!present && samples.size() > 5) {
                        it.remove();
                    }
                }

                // bytes * 8000 / ms gives bits per second: 5000 bytes over 1000 ms is 40000.
                streamBandwidth = (bw == 0 ? 0 : (int) (bytes * 8000L / bw));
                clientBandwidth = (rbw == 0 ? 0 : (int) (rbytes * 8000L / rbw));
            }

            // Once lag since the last change exceeds maxLatency, this returns a reduced rate, e.g.
            // 200000 bps at modifier 85 gives 170000; otherwise it returns -1.
            if (recentBacklog < -maxLatency) {
                retValue = (clientBandwidth * bandwidthModifier) / 100;
            }
        }

        return retValue;
    }

    /**
     * @see AbstractBandwidthMonitor#setBandwidthModifier(int)
     */
    @Override
    public void setBandwidthModifier(int modifier_) {
        // Sanity check the value.
        if (modifier_ > 0 && modifier_ <= 100) {
            bandwidthModifier = modifier_;
        }
    }

    /**
     * @see AbstractBandwidthMonitor#setMaxLatency(int)
     */
    @Override
    public void setMaxLatency(int latency_) {
        // Sanity check value.
        if (latency_ > 0 && latency_ < 500000) {
            maxLatency = latency_;
        }
    }

}
