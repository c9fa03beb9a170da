/*
 * Chooses a packet tracker implementation from the retransmission_protocol setting, creates it
 * through its no-argument constructor, then applies the packet_timeout setting. Unknown names and
 * construction failures are logged and yield null. Subclasses implement tracking, acknowledgement
 * handling and missing-number reporting, with a loss listener and timeout available as protected
 * fields.
 */
package com.fennoza.protocol;

import com.fennoza.protocol.ev_realtime.LossTracker;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.utils.logging.Loggers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

/**
 * Generic packet tracking class.
 */
public abstract class PacketTracker {
    private static HashMap registry = new HashMap();
    static {
        registry.put("EV_REALTIME", LossTracker.class);
    }

    protected PacketLossListener listener = null;
    /**
     * Default used until setTimeout receives a non-negative value.
     */
    protected int timeout = 30000;

    public static PacketTracker create() {
        PacketTracker result = null;
        String watcherName = ServerConfig.getSetting("retransmission_protocol");
        Class found = (Class)registry.get(watcherName.toUpperCase());
        if (found == null) Loggers.getLogger().log(Level.WARNING, "Tried to get PacketTracker that doesn't exist: " + watcherName);
        else {
            try {
                result = (PacketTracker)found.newInstance();
                // If packet_timeout does not parse, the warning is logged but the tracker built on
                // the line above is still returned, with its default timeout.
                result.setTimeout(Integer.parseInt(ServerConfig.getSetting("packet_timeout")));
            }
            catch (Exception e) {
                Loggers.getLogger().log(Level.WARNING, "Got an exception creating watcher: " + watcherName + ", " + e.getMessage());
            }
        }
        return result;
    }

	public void setTimeout(int timeout) {
		// Negative values are ignored; zero is accepted.
		if(timeout >= 0) this.timeout = timeout;
	}	
    public void setListener(PacketLossListener listener) {
        this.listener = listener;
    }

    public abstract boolean track(Packet packet, SequenceNumber number) throws IOException;

    public abstract boolean handleAck(SequencedNumberedPacket packet) throws IOException;
    public abstract Set getMissing();
    public abstract void reset();
}
