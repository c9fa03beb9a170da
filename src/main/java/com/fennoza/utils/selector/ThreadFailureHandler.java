package com.fennoza.utils.selector;

import com.fennoza.utils.events.EventThread;

/**
 * If you want to handle EventThreads stopping unexpectedly, set the singleton instance of this class to your implementation. Otherwise exit will be called.
 * 
 */
public abstract class ThreadFailureHandler
{
	/**
	 * When this is null, a failing event thread calls System.exit(-1) instead.
	 */
	private static ThreadFailureHandler instance = null;
	public static ThreadFailureHandler getInstance()
	{
		return instance;
	}
	
	public static void setInstance(ThreadFailureHandler handler)
	{
		instance = handler;
	}
	
	/**
	 * @param t is the EventThread that is stopping
	 * This method should tell the program to stop
	 */
	public abstract void onThreadFailure(EventThread t);
}
