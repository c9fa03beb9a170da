package com.fennoza.utils.selector;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

/** 
 * SelectableHandler interface defines the callback interface used 
 * to handle readable, acceptable, and connectable events.
 *   
 * For some readable channels, the onRead parameters can
 * be the selection key. For others, it needs to the 
 * selectable channel itself.
 * 
 */
public interface SelectableHandler
{
    /**
     * called to close the channel
     */
    void onClose(); 
    /**
     * call for an acceptable selectable channel
     * @param arg - usually the SelectionKey for the socket, but not always
     * @return true if successful
     * @throws IOException
     */
    boolean onAccept(Object arg) throws IOException; 
    /**
     * for a connectable channel
     * @param arg - usually the SelectionKey for the socket, but not always
     * @return true if successful
     * @throws IOException
     */
    boolean onConnect(Object arg) throws IOException; 
        
    /**
     * for a readable channel
     * @param arg - usually the SelectionKey for the socket, but not always
     * @return true if successful
     * @throws IOException
     */
    boolean onRead(Object arg) throws IOException; 
      
    /**
     * get the SelectableChannel
     * @return the SelectableChannel for this object
     */
    SelectableChannel getChannel();
   
}
