package com.fennoza.utils.events;

import java.util.EventObject;
import java.util.TimerTask;

/**
 * Enhances TimerTask by passing an EventObject to an EventSink when the scheduled task is run. This allows you to separate scheduling from the actual processing of the work. You also have the option to schedule for repeated execution.
 * 
 */
public class EventTimerTask extends TimerTask
{
    private EventObject event;
    private EventSink target;
    
    public EventTimerTask(EventSink target, EventObject event)
    {
        // Rejecting nulls here means run always has both a target and an event.
        if (target == null || event == null)
        {
            throw new IllegalArgumentException("Invalid args to EventTimerTask");
        }
        
        this.target = target;
        this.event = event;
    }
    
    public void run()
    {
        if (target != null && event != null)
        {
            // Runs on the Timer thread and only hands the event to the target.
            target.addEvent(event);
        }
        else
        {
            throw new IllegalArgumentException("Invalid args to EventTimerTask.run");
        }
    }
}
