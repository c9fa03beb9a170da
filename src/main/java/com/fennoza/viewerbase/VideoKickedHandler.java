package com.fennoza.viewerbase;

import android.widget.Toast;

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
      // Duration 1 equals Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.video_kicked, 1).show();
      this.activity.connectionManager.closeVideoAndPtz();
      this.activity.connectionManager.closeVideoAndPtz();
   }
}
