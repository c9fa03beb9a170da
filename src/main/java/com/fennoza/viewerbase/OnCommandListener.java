/*
 * Callback that receives a PTZ command together with an integer value.
 */
package com.fennoza.viewerbase;

public abstract interface OnCommandListener
{
   public abstract void onCommand(PtzCommand command, int value);
}
