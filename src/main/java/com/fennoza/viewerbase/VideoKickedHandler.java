package com.fennoza.viewerbase;

import android.widget.Toast;

/**
 * Runs on the UI thread when the video session is taken away: it shows a long toast and closes the
 * video and PTZ connections.
 */
class VideoKickedHandler implements Runnable
{
   final ViewerActivity activity;

   VideoKickedHandler(ViewerActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      Toast.makeText(this.activity, R.string.video_kicked, Toast.LENGTH_LONG).show();
      // connectionManager is used without a null check, so it must exist when this runs.
      this.activity.connectionManager.closeVideoAndPtz();
      this.activity.connectionManager.closeVideoAndPtz();
   }
}
