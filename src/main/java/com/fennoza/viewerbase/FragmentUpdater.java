package com.fennoza.viewerbase;

class FragmentUpdater implements Runnable
{
   final ViewerActivity activity;

   FragmentUpdater(ViewerActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      // Each of the three fragments goes through c on one transaction object, then a is called,
      // then b.
      android.support.v4.app.u transaction = this.activity.e().a();
      transaction.c(this.activity.alarmFragment);
      transaction.c(this.activity.videoFragment);
      transaction.c(this.activity.streamFragment);
      transaction.a();
      this.activity.e().b();
   }
}
