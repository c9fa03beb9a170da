package com.fennoza.utils.events;

import com.fennoza.utils.logging.Loggers;
import com.fennoza.utils.selector.ThreadFailureHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes events in a thread. Derived classes must implement processXyzEvent
 * methods for each event type that they receive.
 * 
 */

public abstract class EventThread implements EventSink, Runnable 
{
    /**
     * Stays null until initQueue runs. It is also the monitor for the wait and notify in run,
     * addEvent and stop.
     */
    protected List eventQueue;
    protected String threadName;
    protected volatile Thread thread;
    /**
     * Maps an event class to its processXyz Method; it is used only in processEvents.
     */
    protected HashMap methodCache;
    protected Logger logger;
    
    /**
     * Instantiates an EventThread.
     * @param threadName String for thread name.
     */
    public EventThread(String threadName)
    {
        this.threadName = threadName;
        thread = null;
        eventQueue = null;
        logger = null;
        methodCache = new HashMap();
    }
    
    /**
     * initialize queue. This needs to be called
     * in derived classes.
     */
    protected void initQueue()
    {
        // Must be called before start or addEvent, because both dereference eventQueue without a
        // null check.
        eventQueue = 
            Collections.synchronizedList(new ArrayList());
        logger = Loggers.getLogger();
    }
    
    /** 
     * Adds an event to this thread's event queue.
     * @param eo an EventObject describing an event.
     */
    public void addEvent(EventObject eo)
    {
        if (eo != null)
        {
            eventQueue.add(eo);
            
            // wake up the run loop
            synchronized (eventQueue)
            {
                eventQueue.notify();
            }
        }
    }
    
    /**
     * Reads events from the queue and executes them.
     */
    protected void processEvents() 
    {
        EventObject nextEvent;
        
        // execute the events in the event queue
        int mySize = eventQueue.size();
        
        // iterate over size so we don't process events that are added  to the 
        // queue while we are running
        for (int i = 0; i < mySize; i++)
        {
            // remove from the top
            nextEvent = (EventObject)eventQueue.remove(0);
            
            try
            {
                // see if we can find the corresponding processXyz method from 
                // our cache     
                Method method;
                // The cache is keyed by the exact event class, so a subclass of an event gets its
                // own lookup.
                if (methodCache.containsKey(nextEvent.getClass()))
                {
                    method = (Method) methodCache.get(nextEvent.getClass());
                }
                else
                {
                    // find the Xyz in processXyz, this creates Xyz from 
                    // the class name com.fennoza.utils.selector.XyzEvent
                    int start = nextEvent.getClass().getName().lastIndexOf('.')+1;
                    // The name must contain "Event" after its last dot; otherwise end is -1, and
                    // substring throws an exception that none of these catches handle.
                    int end = nextEvent.getClass().getName().lastIndexOf(new String("Event"));
                    // For example, com.fennoza.utils.events.ExecRunnableEvent gives "ExecRunnable",
                    // which maps to processExecRunnable.
                    String methodName = "process"+nextEvent.getClass().getName().substring(start,end);
                    
                    // create a class array and set it to the types in 
                    //which we have
                    Class[] cArray = {nextEvent.getClass()};
                    
                    // get the corresponding method from our object
                    method = getClass().getMethod(methodName, cArray);
                    methodCache.put(nextEvent.getClass(), method);
                }
                
                method.invoke(this, new Object[]{nextEvent});
            } 
            catch (NoSuchMethodException nsme)
            {
                logger.log(Level.WARNING,
                    "processEvents: A matching method was not found for "+
                    nextEvent.getClass().getName(),nsme);  
            } 
            catch (NullPointerException npe)
            {
                logger.log(Level.WARNING,
                    "processEvents: method name was null or specified object is null",npe);  
            } 
            catch (SecurityException secE)
            {
                logger.log(Level.WARNING,
                    "processEvents: Access to method for event "+
                    nextEvent.getClass().getName()+" is denied",secE);    
            } 
            catch (IllegalAccessException illAE)
            {
                logger.log(Level.WARNING,
                    "processEvents: The method object is inaccessible",illAE);  
            } 
            catch (IllegalArgumentException illArgE)
            {
                logger.log(Level.WARNING,
                    "processEvents: method "+nextEvent.getClass().getName()+
                    " is not an instance of class",illArgE);
            } 
            catch (ExceptionInInitializerError exInitE)
            {
                logger.log(Level.WARNING,
                    "processEvents: initialization provoked by event "+
                    nextEvent.getClass().getName()+
                    " failed",exInitE); 
            } 
            catch (InvocationTargetException ite)
            {
                logger.log(Level.WARNING,
                    "processEvents: InvocationTargetException, "+
                    "event "+nextEvent.getClass().getName()+
                    " threw an exception:"+ite.getMessage(),ite);  
                // handle by throwing to the next level
                throw new RuntimeException(ite);
            }
        }    
    }
    
    /**
     * Returns the thread that this class is using or null if it's not running.
     * @return the thread that this class is using.
     */
    public Thread getThread()
    {
        return thread;
    }
    
    /**
     * Queues a CheckAliveEvent; processCheckAlive then sets its "alive"
     * data member to true.
     * @param cae a CheckAliveEvent to respond to.
     */
    public void isAlive(CheckAliveEvent cae)
    {
        // Only queues the event; the flag is set later, on the event thread.
        addEvent(cae);
    }
    
    /**
     * Checks if the thread has been created and
     * has not died after running.
     * @return true if the running thread is still alive or
     * false if it is not alive or there is no running thread.
     */
    public boolean isRunning()
    {
        return (thread != null && thread.isAlive());
    }
    
    /**
     * Processes a CheckAliveEvent and responds by setting the "alive"
     * data member to true.
     * @param cae a CheckAliveEvent to respond to.
     */
    public void processCheckAlive(CheckAliveEvent cae)
    {
        if (cae != null)
        {
            cae.setAlive(true);
        }
    }
    
    /**
     * Executes a runnable object on the event thread, can be used when
     * an action must be executed on the thread.
     * @param ere an ExecRunnableEvent object with your Runnable contained in it
     */
    public void processExecRunnable(ExecRunnableEvent ere)
    {
        // The action will be executed on the event thread
        ere.getRunnable().run();
    }
    
    /** 
     * The thread's run() method, triggered by calling start().
     * Processes queued events until stop() is called and logs a message
     * at the INFO level when stopped.
     *
     */
    public void run() 
    {
        Thread activeThread = Thread.currentThread();
        try
        {
            while (activeThread == thread)
            {       
                processEvents();
                synchronized (eventQueue)
                {
                    // Woken by addEvent or by stop; waits only if neither has happened yet.
                    if (eventQueue.isEmpty() && activeThread == thread)
                    {
                        eventQueue.wait();
                    }
                }
            }
        } 
        catch (Exception e1)
        {
            String err = "Selector thread \""+this+
                    "\" has picked up an exception and is stopping: \"" +
                     e1.getMessage()+"\"";
            
                logger.log(Level.SEVERE, err, e1);
                thread = null;
                
                // tell the program to stop 
                ThreadFailureHandler tfh = ThreadFailureHandler.getInstance();
                if (tfh != null)
                {
                    tfh.onThreadFailure(this);
                }
                else
                {
                    System.exit(-1);
                }
        }
        catch (Error e2)
        {
            String err = "Selector thread \""+this+
                "\" has picked up an ERROR: "+e2+
                " and is stopping: \"" + e2.getMessage()+"\"";
    
            logger.log(Level.SEVERE, err, e2);
            thread = null;
        
            // tell the program to stop 
            ThreadFailureHandler tfh = ThreadFailureHandler.getInstance();
            if (tfh != null)
            {
                tfh.onThreadFailure(this);
            }
            else
            {
                System.exit(-1);
            }
        }
        
        logger.log(Level.INFO, "Selector thread "+this+" has stopped.");
    }
    
    /** 
     * Executes a runnable object on the event thread, can be used when an action
     * must be executed on the thread.
     * @param myRunnable a Runnable that does your job. Can be an anonymous inner class.
     */
    public void runOnThread(Runnable myRunnable)
    {
        addEvent(new ExecRunnableEvent(myRunnable));
    }
    
    /**
     * Start's the event thread.
     */
    public void start()
    {
        // A new Thread is made only if none is alive; the old run loop exits once the field no
        // longer refers to its thread.
        if (thread == null || thread.isAlive() == false)
        {
            this.thread = new Thread(this, threadName);
            thread.start();
        }
    }
    
    /**
     * Stops the event thread.
     */
    public void stop()
    {
        if (thread != null)
        {
            Thread oldThread = thread; 
            // Clear the field before notifying, so the woken loop sees the change and exits.
            thread = null;
            
            try
            {
                // wake up the threads run loop
                
                // we must synchronize on eventQueue - not doing this can result
                // in a java.lang.IllegalMonitorStateException
                synchronized (eventQueue)
                {
                    eventQueue.notify();
                }
                
                // A call from the run loop itself returns without waiting; the loop then exits.
                if (oldThread != Thread.currentThread())
                {
                    oldThread.join();
                }
            } 
            catch (InterruptedException e)
            {
                logger.log(Level.WARNING,
                    "InterruptedException stopping SelectorThread");
            }
        }
    }
}
