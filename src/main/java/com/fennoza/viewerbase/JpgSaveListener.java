/*
 * Listener that hands a saved JPEG path to a thread waiting on the activity's eventLock.
 */
package com.fennoza.viewerbase;

class JpgSaveListener extends ViewerEventAdapter
{
   final ViewerActivity activity;

   JpgSaveListener(ViewerActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void jpgSaved(String path)
   {
      // The path and the ready flag are set under the lock before notifyAll, so a waiter that
      // checks eventReady in a loop reads both together.
      synchronized (this.activity.eventLock)
      {
         this.activity.enhanceResult = path;
         this.activity.eventReady = true;
         this.activity.eventLock.notifyAll();
         return;
      }
   }
}
