package com.fennoza.viewerbase;

import android.content.Context;

class NetworkWaitStarter implements Runnable
{
   final ViewerActivity activity;

   NetworkWaitStarter(ViewerActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      // Runs only when no connect task is running and no progress dialog is showing, so repeated
      // posts start one task at most.
      if ((this.activity.networkConnectTask == null) && (this.activity.progressDialog == null))
      {
         if (this.activity.videoFragment != null)
            this.activity.videoFragment.showStatus(R.string.waiting_for_network);
         this.activity.networkConnectTask = new NetworkConnectTask(this.activity);
         // The activity itself is passed as the Context argument.
         this.activity.networkConnectTask.execute(new Context[] { this.activity });
      }
   }
}
