package com.fennoza.viewerbase;

class PlayerResumeTask implements Runnable
{
   final ViewerActivity activity;

   PlayerResumeTask(ViewerActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      // Restarts by stopping then starting the stream; does nothing while no connection manager exists.
      if (this.activity.connectionManager != null)
      {
         this.activity.connectionManager.closeVideoAndPtz();
         this.activity.setStreamAndConnect(this.activity.streamName);
      }
   }
}
