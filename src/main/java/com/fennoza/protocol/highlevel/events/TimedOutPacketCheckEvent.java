package com.fennoza.protocol.highlevel.events;

import java.util.EventObject;

/**
 * An event that signals the subscriber to check it's waiting threads to see if any of them have timed out
 * waiting for packets.
 */
public class TimedOutPacketCheckEvent extends EventObject {

    /**
     * The event carries no fields; its type alone tells the subscriber what to check.
     */
    protected TimedOutPacketCheckEvent() {
        super(new Object());
    }

}
