/*
 * UI-thread starter for NetworkConnectTask, passing the activity as the task's Context parameter.
 */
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
      // Starts a task only when none is running and no progress dialog is open, so repeated posts
      // do not start parallel connection attempts.
      if ((this.activity.connectTask == null) && (this.activity.progressDialog == null))
      {
         if (this.activity.viewerFragment != null)
            this.activity.viewerFragment.showProgress(R.string.waiting_for_network);
         this.activity.connectTask = new NetworkConnectTask(this.activity);
         this.activity.connectTask.execute(new Context[] { this.activity });
      }
   }
}
