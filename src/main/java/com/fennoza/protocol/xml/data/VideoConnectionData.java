/*
 * Holds a named video connection: one optional primary ConnectionData plus an untyped Vector of
 * further connections.
 */
package com.fennoza.protocol.xml.data;

import java.util.Vector;

/**
 * Container for video connection data.
 */
public class VideoConnectionData {
    public String name = "";
    public ConnectionData connection = null;
    public Vector connections = new Vector();

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof VideoConnectionData)) { return false; }
        final VideoConnectionData data = (VideoConnectionData) obj;
        // Names match ignoring case, a null connection equals only a null connection, and the
        // Vector comparison is element by element in order.
        return name.equalsIgnoreCase(data.name) && (connection == null ? data.connection == null : connection.equals(data.connection)) && connections.equals(data.connections);
    }
}
