package com.fennoza.utils.events;

import java.util.EventObject;

/**
 * An event containing a Runnable that can be inserted into the event stream to execute a specific action.
 * 
 * 
 */
public class ExecRunnableEvent extends EventObject
{
    /**
     * The Runnable is stored as the event source; getRunnable casts it back.
     */
    public ExecRunnableEvent(Runnable r){super(r);}
    public Runnable getRunnable(){return (Runnable)getSource();}
}
