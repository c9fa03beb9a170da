/*
 * ReorderBuffer slot holding a packet or a null gap, stamped at creation for timeout checks.
 */
package com.fennoza.protocol;

class WindowEntry {
    final ReorderBuffer owner;
    public Packet packet;
    public long timestamp;

    public WindowEntry(ReorderBuffer owner, Packet packet) {
        this.owner = owner;
        this.packet = packet;
        timestamp = System.currentTimeMillis();
    }
}
