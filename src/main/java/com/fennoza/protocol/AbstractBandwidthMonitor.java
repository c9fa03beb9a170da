/*
 * Picks a bandwidth monitor implementation by name from the retransmission_protocol server setting
 * and builds it through reflection. A static registry maps upper-cased names to classes.
 * newInstance looks up the setting and calls the chosen class's (int, int) constructor with
 * latency and packet size. When the name is unknown or construction throws, it logs a warning and
 * returns null.
 */
package com.fennoza.protocol;

import com.fennoza.protocol.ev_realtime.BandwidthMonitor;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.utils.logging.Loggers;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Level;

public abstract class AbstractBandwidthMonitor {
    private static HashMap monitorRegistry = new HashMap();
    static {
        monitorRegistry.put("EV_REALTIME", BandwidthMonitor.class);
    }

    public static AbstractBandwidthMonitor newInstance(int latency, int packetSize) {
        AbstractBandwidthMonitor result = null;
        String monitorName = ServerConfig.getSetting("retransmission_protocol");
        // The setting is upper-cased before lookup, so "ev_realtime" and "EV_REALTIME" select the
        // same class.
        Class found = (Class)monitorRegistry.get(monitorName.toUpperCase());
        if (found == null) Loggers.getLogger().log(Level.WARNING, "Tried to get BandwidthMonitor that doesn't exist: " + monitorName);
        else {
            try {
                // getConstructor finds only public constructors, so a registered class without a
                // public (int, int) constructor fails here and the catch turns that into a null
                // result.
                Constructor constructor = found.getConstructor(new Class[]{int.class, int.class});
                result = (AbstractBandwidthMonitor)constructor.newInstance(new Object[]{new Integer(latency), new Integer(packetSize)});
            }
            catch (Exception e) {
                Loggers.getLogger().log(Level.WARNING, "Got an exception creating BandwidthMonitor: " + monitorName + ", " + e.getMessage());
            }
        }
        return result;
    }

    public abstract int packetReceived(NumberedPacket packet);
    public abstract int getStreamBandwidth();
    public abstract void changeRequested();
    public abstract int getClientBandwidth();
    public abstract void setBandwidthModifier(int bandwidthModifier);
    public abstract void setMaxLatency(int maxLatency);
    public abstract void clear();
}
