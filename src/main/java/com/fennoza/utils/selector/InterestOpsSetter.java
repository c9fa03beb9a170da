package com.fennoza.utils.selector;

import java.nio.channels.SelectableChannel;

/**
 * Interface to be implemented so we can set/change the interest ops
 * of a channel
 * 
 */
public interface InterestOpsSetter
{
    /**
     * ops is a SelectionKey interest set, such as OP_READ | OP_WRITE.
     */
    void setInterestOps(SelectableChannel c, int ops);
}
