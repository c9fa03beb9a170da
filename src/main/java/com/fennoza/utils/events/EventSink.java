package com.fennoza.utils.events;

import java.util.EventObject;

/**
 * Interface EventSink defines an event callback interface to be
 * implemented by a class derived from EventThread.
 * 
 */
public interface EventSink 
{
    /**
     * adds an event to this thread's event queue
     * @param eo an EventObject describing an event
     */
    public void addEvent(EventObject eo);
}
