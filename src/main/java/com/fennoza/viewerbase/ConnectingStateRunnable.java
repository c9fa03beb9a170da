/*
 * Runnable posted to the UI thread when a network is found, to show the connecting-server progress
 * text and set the view state for the connection.
 */
package com.fennoza.viewerbase;

import android.widget.ToggleButton;

class ConnectingStateRunnable implements Runnable
{
   final NetworkConnectTask task;

   ConnectingStateRunnable(NetworkConnectTask task)
   {
      this.task = task;
   }

   @Override
   public void run()
   {
       // Nothing happens without a viewer fragment, so the PTZ toggle is not reset either.
       if (this.task.activity.viewerFragment != null)
       {
           this.task.activity.viewerFragment.showProgress(R.string.connecting_server);
           ((ToggleButton)this.task.activity.findViewById(R.id.ptz_button)).setChecked(false);
           this.task.activity.viewerFragment.setArchiveActive(true);
       }
   }
}
