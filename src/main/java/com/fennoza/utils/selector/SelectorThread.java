package com.fennoza.utils.selector;

import com.fennoza.utils.events.EventThread;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.IllegalSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.EventObject;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * The SelectorThread class runs a java.nio.channels.Selector 
 * to listen for sockets and incorporates an event queue so    
 * events can be queued to manipulate the selector, sockets/channels,
 * and other resources but still be executed on the selector thread.
 * 
 */
public abstract class SelectorThread extends EventThread
    implements InterestOpsSetter
{
    protected Selector selector;
    /**
     * Guards registration and interest changes made from other threads; selectAndDispatch waits on
     * it before each select.
     */
    protected Object lock;
    
    /**
     * Creates a SelectorThread object.
     * Threads are the subclasses responsibility to start
     * @param threadName String name of thread.
     */
    public SelectorThread(String threadName)
    {
        super(threadName);
        selector = null;
        lock = new Object();
    }
    
    /**
     * default method (to be overridden) for an acceptable operation
     * @param sk the SelectionKey.
     */
    protected void onAcceptable(SelectionKey sk) 
    {
    }
    
    /**
     * Overridden to wake up the selector if it is blocked
     * @param eo EventObject.
     */
    public void addEvent(EventObject eo)
    {
        // Events are dropped silently until openSelector has created both the queue and the
        // selector. The selector is read once, since releaseResources may clear it meanwhile.
        Selector current = selector;
        if ( (eo != null) && (eventQueue != null) && (current != null))
        {
            eventQueue.add(eo);
            
            // wake up selector - don't synchronize on lock here
            current.wakeup();
        }
    }
    
    /**
     * default method (to be overridden) for a connectable operation
     * @param sk the SelectionKey.
     */
    protected void onConnectable(SelectionKey sk) 
    {
    }
    
    /**
     * Setup the selector.
     */
    protected void openSelector() throws IOException
    {
        // initQueue must run first; it creates the queue and the logger that the other methods
        // use.
        super.initQueue();
        selector = Selector.open();
    }
    
    /**
     * default method (to be overridden) for a readable operation
     * @param sk the SelectionKey.
     */
    protected void onReadable(SelectionKey sk) 
    {
    }
    
    /**
     * 
     * @return the number of selected keys, or 0 if there is no selector
     */
    protected int select() throws IOException 
    {
        // Blocks until a key is ready or wakeup is called.
        return (selector == null) ? 0 : selector.select();
    }
    
    /**
     * default method (to be overridden) for a writable operation
     * @param sk the SelectionKey.
     */
    protected void onWritable(SelectionKey sk) 
    {
    }
    
    /**
     * Selects and dispatches the ready keys to the onXxx methods.
     */
    protected void selectAndDispatch() 
    {
        try 
        {
            // wait for any registration in progress on another thread
            synchronized (lock)
            {
            }
            
            // Another thread holds the lock from its wakeup until register or interestOps
            // finishes, so select is not re-entered in between; register would otherwise block
            // behind the select.
            if (this.select()> 0) 
            {
                Iterator it = selector.selectedKeys().iterator();
                while (it.hasNext()) 
                {
                    SelectionKey sk = (SelectionKey)it.next();
                    if (sk != null)
                    {
                        // isValid is checked before each callback because an earlier callback on
                        // the same key may have cancelled it or closed its channel.
                        if (sk.isValid() && sk.isAcceptable()) 
                        {
                            onAcceptable(sk);
                        }
                        if (sk.isValid() && sk.isConnectable()) 
                        {
                            onConnectable(sk);
                        }
                        if (sk.isValid() && sk.isWritable()) 
                        {
                            onWritable(sk);
                        }
                        if (sk.isValid() && sk.isReadable()) 
                        {
                            onReadable(sk);
                        }
                    }
                    // The selector never clears its selected set, so a key left in it would be
                    // reported again on the next select.
                    it.remove(); 
                }
            }
        } 
        catch (IOException e) 
        {
            // The failure is only logged, and the run loop goes on to process events.
            logger.log(Level.SEVERE, "Failed calling select", e);
        }
    }

    /**
     * Returns the interest ops of a channel.
     * @param channel the SelectableChannel
     * @return interestOps, or 0 if the channel is not registered
     */
    public int getInterestOps(SelectableChannel channel) 
    {
        // Stays 0 for an unregistered channel or a cancelled key.
        int ops =0;
        
        if ((selector != null) && (channel != null))
        {
            SelectionKey key = channel.keyFor(selector);
            if (key!=null && key.isValid())
            {
                ops = key.interestOps();
            }
        }
        else
        {
            logger.log(Level.WARNING, 
                "null selector or channel supplied to setInterestOps, failing");
        }
        return ops;
    }
    /**
     * Registers a channel with our selector
     * @param channel the channel
     * @param opToListenFor interest ops
     * @param att attachment
     * @throws RegistrationException
     */
    public void registerChannel(SelectableChannel channel,
        int opToListenFor,
        Object att) throws RegistrationException
    {
        // wake up selector
        if ( (selector != null) && channel != null)
        {
            // The wakeup and register run under the lock, so the selector thread cannot block in
            // select again before register returns.
            try
            {
                synchronized (lock)
                {
                    selector.wakeup();
                    channel.register(selector, opToListenFor, att);
                }
            }
            catch (ClosedChannelException e1)
            {
                // Each nio failure is turned into a RegistrationException that carries only a
                // message.
                String err = "Channel we are trying to register is closed";
                logger.log(Level.WARNING, err,e1);
                throw new RegistrationException(err);
            }
            catch (IllegalBlockingModeException e2)
            {
                String err = "Channel is in blocking mode";
                logger.log(Level.WARNING, err,e2);
                throw new RegistrationException(err);
            }
            catch (IllegalSelectorException e3)
            {
                String err = "Channel was created by different provider "+
                    "to the selector";
                logger.log(Level.WARNING, err,e3);
                throw new RegistrationException(err);
            }
            catch (CancelledKeyException e4)
            {
                String err = "Channel already registered and key is cancelled";
                logger.log(Level.WARNING, err,e4);
                throw new RegistrationException(err);
            }
            catch (IllegalArgumentException e5)
            {
                String err = "Args to register are not supported";
                logger.log(Level.WARNING, err,e5);
                throw new RegistrationException(err);
            }
        }
        else
        {
            String err = "null selector or channel supplied to registerChannel";
            logger.log(Level.WARNING, err);
            throw new RegistrationException(err);
        }    
    }
    
    /**
     * Release resources, deregister event handlers, etc. 
     */
    public void releaseResources()
    {
        // Stop first, so the selector thread is no longer using the selector when it is closed.
        if (isRunning())
        {
            stop();
        }
        
        if (selector != null)
        {
            try
            {
                selector.close();
            }
            catch (IOException e)
            {
                logger.log(Level.WARNING,
                    "Closing the Selector threw IOException in releaseResources");
            }    
            // With a null selector, addEvent drops events and the register and remove calls only
            // log and return.
            selector = null;   
        }
        if (eventQueue != null)
        {
            eventQueue.clear();
        }
    }
    
    
    /**
     * Removes a selectable channel from our selector
     * @param c SelectableChannel to remove
     */
    public void removeChannel(SelectableChannel c) 
    {
        SelectionKey sk = null;
        if (selector != null)
        {
            if (c != null) 
            {
                synchronized (lock)
                {
                    selector.wakeup();
                    sk = c.keyFor(selector);
                    if (sk != null && sk.isValid()) 
                    {
                        // Cancellation takes effect at the next select, which the wakeup above
                        // triggers.
                        sk.cancel();
                    }
                }
            }
        }
        else
        {
            logger.warning("removeChannel failing, Selector is null");
        }    
    }
    
    /**
     * 
     * Override the EventThread run method to do the select,
     * dispatch and and process events methods 
     */
    public void run() 
    {
        Thread ourT = Thread.currentThread();
        
        try
        {
            // stop sets thread to null and wakes the selector, which ends this loop.
            while( ourT == thread)
            {
                // execute a select and dispatch events
                selectAndDispatch();
    
                // execute any events on our event queue
                processEvents();
                
                // the select call will block
            }
        }
        catch (Exception e1) 
        {
            // This also catches the RuntimeException that processEvents throws when an event
            // handler fails.
            e1.printStackTrace(System.err);
            System.err.flush();
            
            String err = "Selector thread \""+this+
                    "\" has picked up an exception: "+e1+
                    " and is stopping: \"" + e1.getMessage()+"\"";
            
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
                // With no handler installed, the whole JVM exits with -1.
                System.exit(-1);
            }
        }
        catch (Error e2)
        {
            e2.printStackTrace(System.err);
            System.err.flush();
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
        
        logger.log(Level.WARNING, "Selector thread "+this+" has stopped.");  
    }
    
    
    /**
     * Sets the interest ops of a channel.
     * interface implementation
     * @param channel the SelectableChannel
     * @param ops interestOps
     */
    public void setInterestOps(SelectableChannel channel, 
        int ops) 
    {
        if ( (selector == null) || (channel == null) )
        {
            logger.warning("null selector or channel "+
                "supplied to setInterestOps");
        }
        
        // check if the currentThread == the selector thread
        Thread activeThread = Thread.currentThread();
        // On the selector thread, select is not in progress, so the key can be changed directly.
        if (activeThread == thread)
        {
            if (channel != null && selector != null)
            {
                SelectionKey key = channel.keyFor(selector);
                if (key!=null && key.isValid())
                {
                    key.interestOps(ops);
                }
            }
        }
        else
        {
            // From another thread, wake the selector and change the ops under the lock, so the
            // next select uses the new set.
            synchronized (lock)
            {
                // wake up the selector - otherwise, existing blocking operations 
                // may not use the updated selectOps
                if (selector != null)
                {
                    selector.wakeup();
                }
                
                if (channel != null && selector != null)
                {
                    SelectionKey key = channel.keyFor(selector);
                    if (key!=null && key.isValid())
                    {
                        key.interestOps(ops);
                    }
                }
            }
        }
    }
    
    /** 
     * Override the EventThread stop method to also wake up the selector
     * before waiting for the thread to finish.
     *
     */
    public void stop() 
    {
        if (thread != null && thread.isAlive())
        {
            // Clear the field before waking the selector, so the run loop sees the change and
            // exits.
            Thread oldThread = thread; 
            thread = null;
            
            // wake up the selector
            selector.wakeup();
            
            try
            {
                // Waits for the run loop to finish its current pass, unless called from the run
                // loop itself, which exits once this call returns.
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
    
    /**
     * Wakes up the selector.
     */
    public void wakeup()
    {
        if (selector != null)
        {
            // wake up selector
            selector.wakeup();
        }
    }
}
