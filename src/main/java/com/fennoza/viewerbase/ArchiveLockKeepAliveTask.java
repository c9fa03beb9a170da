/*
 * Background task that keeps an archive playback lock alive by resending a lock request for the
 * "archive_playback" resource through the activity's current server link. The loop runs on the
 * AsyncTask worker thread and checks for cancellation only between sleeps.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.os.AsyncTask;

class ArchiveLockKeepAliveTask extends AsyncTask
{
   final ViewerActivity activity;

   ArchiveLockKeepAliveTask(ViewerActivity activity)
   {
      this.activity = activity;
   }

   // Renews the archive playback lock every 30 seconds until cancelled
   protected Integer runKeepAlive(Context... contexts)
   {
      while (!isCancelled())
      {
         try
         {
            Thread.sleep(30000L);
         }
         catch (InterruptedException e)
         {
            // An interrupted sleep ends the loop at once, so cancelling with interruption stops
            // the renewals right away.
            return 0;
         }
         ServerLink client = this.activity.getConnectionManager().getServerLink();
         if (client == null)
         {
            // Without a server link the task ends and no further renewals are sent.
            return 0;
         }
         client.sendLockReource("archive_playback");
      }
      return 0;
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
      return runKeepAlive((Context[]) params);
   }

   @Override
   public void onCancelled()
   {
   }
}
