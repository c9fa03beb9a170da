package com.fennoza.utils.events;

import com.fennoza.utils.logging.Loggers;

import java.util.EventObject;
import java.util.Timer;
import java.util.logging.Level;

/**
 * Singleton
 * Simple class to manage any timer tasks for an application. 
 * Creates a single Timer that handles all Timer tasks.
 */
public class TimerTaskManager
{
    private static TimerTaskManager instance = null;
    protected Timer timer;
    
    protected TimerTaskManager()
    {
        // All tasks share this one Timer thread. If a task throws, the Timer is cancelled, and
        // later scheduling fails with IllegalStateException.
        timer = new Timer("TimerTaskManager");
    }
    
    public static TimerTaskManager getInstance()
    {
        // Created lazily on the first call.
        if (instance == null)
        {
            instance = new TimerTaskManager();
        }
        return instance;
    }
    
    /**
     * Schedule a single Event
     * @param target
     * @param event
     * @param time
     * @return The Timer task being run or null
     */
    public EventTimerTask scheduleOnce(EventSink target, EventObject event, long time)
    {
        EventTimerTask et = null;
        // Returns null for a null target. A null event makes EventTimerTask throw
        // IllegalArgumentException, which is logged as a negative time.
        if (timer != null && target != null)
        {
            try
            {
                et = new EventTimerTask(target, event);
                // time is the delay in milliseconds before the single run.
                timer.schedule(et, time);
            }
            catch (IllegalArgumentException e)
            {
                // Event time is negative
                Loggers.getLogger().log(Level.WARNING, "time.getTime() was negative", e);
                et = null;
            }
            catch (IllegalStateException e)
            {
                // was already scheduled or cancelled,
                // timer cancelled or timer thread terminated. 
                Loggers.getLogger().log(Level.WARNING, "task was already scheduled or cancelled, timer was cancelled, or timer thread terminated", e);
                et = null;
            }
        }
        
        return et;
    }
    
    /**
     * Schedule a repeating Event.
     * @param target EventSink
     * @param event the event to send when TimerTask is run
     * @param delay Amount of time before first trigger.
     * @param time Amount of time between each repeat.
     * @return The TimerTask being scheduled or null.
     */
    public EventTimerTask scheduleRepeating(EventSink target, EventObject event, long delay, long time)
    {
        EventTimerTask et = null;
        
        if (timer != null && target != null)
        {
            try
            {
                et = new EventTimerTask(target, event);
                // Fixed-delay repetition, and time must be greater than 0. For example, delay 1000
                // and time 500 fire after about 1 s and then roughly every 0.5 s.
                timer.schedule(et, delay, time);
            }
            catch (IllegalArgumentException e)
            {
                // Event time is negative
                Loggers.getLogger().log(Level.WARNING, "time.getTime() was negative", e);
                et = null;
            }
            catch (IllegalStateException e)
            {
                // was already scheduled or cancelled,
                // timer cancelled or timer thread terminated. 
                Loggers.getLogger().log(Level.WARNING, "task was already scheduled or cancelled, timer was cancelled, or timer thread terminated", e);
                et = null;
            }
        }
        
        return et;
    }
}
