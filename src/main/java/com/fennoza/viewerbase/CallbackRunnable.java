/*
 * Posted to the UI thread by onLayoutChanged; it hides the filmstrip callback's handle when lost
 * is true (portrait) and restores it otherwise.
 */
package com.fennoza.viewerbase;

//perform callback in UI thread
class CallbackRunnable implements Runnable
{
	final EnhancedFragment owner;
	final boolean lost;

	CallbackRunnable(EnhancedFragment owner, boolean lost){this.owner=owner; this.lost=lost;}
    @Override
    public void run() 
    {
		if(lost)
			owner.callback.hideHandle();
        else
        	owner.callback.restoreHandle();
    }
}
