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
      if (this.activity.videoFragment != null)
          this.activity.videoFragment.showStatus(R.string.waiting_for_network);
      // Counts remaining attempts: up to 10 checks with a 1000 ms sleep after each failed one,
      // about 10 s at most.
      int i = 10;
      boolean networkAvailable = false;
      boolean hostResolved = false;
      // Waits up to ten seconds for an active network before connecting
      while (i > 0)
      {
         ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService("connectivity");
         if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected()))
         {
             // Runs on the background thread, so UI state changes are posted to the UI thread.
             this.activity.runOnUiThread(new ConnectingStateRunnable(this));
            // A direct connection resolves the host first and connects only if that succeeds;
            // password and options are not passed.
            if (this.activity.directConnection)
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
                    this.activity.streamClient.connect(this.activity.serverAddress, this.activity.serverPort, this.activity.userName,  this.activity.cameraId);
                }
                networkAvailable = true;
                hostResolved = resolved;
            }
            else
            {
                // This path connects without a lookup, and hostResolved ends up false in both
                // branches.
                this.activity.streamClient.connect(this.activity.serverAddress, this.activity.serverPort, this.activity.userName, this.activity.password, this.activity.cameraId, this.activity.connectOptions);
                if (this.activity.pendingPlayback != null)
                {
                    this.activity.streamClient.resumePlayback();
                    networkAvailable = true;
                    hostResolved = false;
                }
                else
                {
                    networkAvailable = true;
                    hostResolved = false;
                }
            }
            // The first attempt that sees a connected network ends the loop; no further attempts
            // follow.
            break;
         }
         try
         {
             Thread.sleep(1000L);
         }
         catch (InterruptedException e)
         {
             // An interrupt only cuts the sleep short; the attempt still counts.
             e.printStackTrace();
         }
         i--;
      }
      // Exactly one of these messages is shown on every path out of the loop.
      if ((networkAvailable) && (hostResolved) && (!this.activity.streamClient.isConnected()))
          this.activity.showMessage(R.string.connect_failed);
      else if (hostResolved)
          this.activity.showMessage(R.string.no_network);
      else if (networkAvailable)
          this.activity.showMessage(R.string.resolve_failed);
      else
          this.activity.showMessage(R.string.no_network);
      // Clearing the field lets NetworkWaitStarter start a new task; this runs on the background
      // thread.
      this.activity.networkConnectTask = null;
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
      // Clearing the field after dismissing keeps the dialog from being dismissed twice.
      if (this.activity.progressDialog != null)
      {
          this.activity.progressDialog.dismiss();
          this.activity.progressDialog = null;
      }
   }
}
