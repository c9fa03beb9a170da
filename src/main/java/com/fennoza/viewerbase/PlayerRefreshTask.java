package com.fennoza.viewerbase;

class PlayerRefreshTask implements Runnable
{
   final ViewerActivity activity;

   PlayerRefreshTask(ViewerActivity activity)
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
