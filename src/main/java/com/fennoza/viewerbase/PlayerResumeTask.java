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
      // Restarts by stopping then starting the stream; does nothing while no stream client exists.
      if (this.activity.streamClient != null)
      {
         this.activity.streamClient.stopStream();
         this.activity.streamClient.startStream();
      }
   }
}
