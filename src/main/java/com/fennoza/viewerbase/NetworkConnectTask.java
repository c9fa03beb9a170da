/*
 * Runs on an AsyncTask worker thread and polls for an active network, then connects either the
 * control link or the video stream, depending on whether the stream list is shown. The UI changes
 * for the connecting state go through runOnUiThread. At the end it clears activity.connectTask,
 * which lets NetworkWaitStarter start a new attempt.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

class NetworkConnectTask extends AsyncTask
{
   final ViewerActivity activity;

   NetworkConnectTask(ViewerActivity activity)
   {
      this.activity = activity;
   }

   protected Integer connect(Context... contexts)
   {
      if (this.activity.viewerFragment != null)
          this.activity.viewerFragment.showProgress(R.string.waiting_for_network);
      // Counts polls: each failed check sleeps 1000 ms and decrements i, so ten failed checks end
      // the wait with networkAvailable still false.
      int i = 10;
      boolean networkAvailable = false;
      boolean hostResolved = false;
      // Waits up to ten seconds for an active network before connecting
      while (i > 0)
      {
         ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
         // getActiveNetworkInfo returns null when no default network exists, so the null check
         // must come before isConnected.
         if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected()))
         {
             this.activity.runOnUiThread(new ConnectingStateRunnable(this));
            // With the stream list shown, the host is resolved first and only the server is
            // connected if that succeeds; the stream is not requested.
            if (this.activity.streamListVisible)
            {
                boolean resolved;
                try
                {
                    InetAddress.getByName(this.activity.serverAddress);
                    resolved = true;
                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();
                    resolved = false;
                }
                if (resolved)
                {
                    this.activity.connectionManager.connectControl(this.activity.serverAddress, this.activity.username, this.activity.password, this.activity.useEncryption);
                }
                // networkAvailable is set even when resolution fails, so the later checks can tell
                // a missing network from an unknown host.
                networkAvailable = true;
                hostResolved = resolved;
            }
            else
            {
                this.activity.connectionManager.connectStream(this.activity.serverAddress, this.activity.username, this.activity.password, this.activity.streamName, this.activity.useEncryption, this.activity.encoderCallback);
                if (this.activity.enhancedFragment != null)
                {
                    // Enhancement starts only when an enhanced fragment exists, and right after
                    // the stream connect call.
                    this.activity.connectionManager.startEnhance();
                    networkAvailable = true;
                    hostResolved = false;
                }
                else
                {
                    networkAvailable = true;
                    // In the stream path hostResolved stays false, so neither connect_failed nor
                    // resolve_failed can be chosen below.
                    hostResolved = false;
                }
            }
            // Leaves the loop after the first connection attempt; a failed connect or lookup is
            // not retried here.
            break;
         }
         try
         {
             Thread.sleep(1000L);
         }
         catch (InterruptedException e)
         {
             // An interrupted sleep is only logged; the countdown still goes on.
             e.printStackTrace();
         }
         i--;
      }
      // One of these messages is shown when a step fails; a successful connection shows none.
      if (this.activity.viewerFragment != null)
      {
          // Example: network up, host resolved, control link not connected gives connect_failed;
          // no network after ten polls gives no_network; network up in stream-list mode with a
          // failed lookup gives resolve_failed.
          if ((networkAvailable) && (hostResolved) && (!this.activity.connectionManager.isControlConnected()))
              this.activity.viewerFragment.showProgress(R.string.connect_failed);
          else if (!networkAvailable)
              this.activity.viewerFragment.showProgress(R.string.no_network);
          else if ((this.activity.streamListVisible) && (!hostResolved))
              this.activity.viewerFragment.showProgress(R.string.resolve_failed);
      }
      // Cleared before returning, so NetworkWaitStarter's null check lets a new task start.
      this.activity.connectTask = null;
      return Integer.valueOf(0);
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
      return connect((Context[]) params);
   }

   @Override
   public void onCancelled()
   {
      // Cancellation only dismisses the progress dialog and clears the field; connectTask is left
      // as it is.
      if (this.activity.progressDialog != null)
      {
          this.activity.progressDialog.dismiss();
          this.activity.progressDialog = null;
      }
   }
}
