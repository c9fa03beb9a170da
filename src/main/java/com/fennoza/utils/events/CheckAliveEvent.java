package com.fennoza.utils.events;

import java.util.EventObject;

/**
 * An event used to check if a thread is alive.
 * 
 */
public class CheckAliveEvent extends EventObject
{
    /**
     * volatile, so a write on the event thread is visible to other threads.
     */
    private volatile boolean alive;
    public void setAlive(boolean alive){this.alive = alive;}
    public boolean isAlive(){return alive;}
    protected CheckAliveEvent()
    {
        super(new Object());
    }
}
