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
      // Each of the three fragments is shown on one transaction object, then it is committed,
      // then pending transactions are executed.
      android.support.v4.app.FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
      transaction.show(this.activity.alarmFragment);
      transaction.show(this.activity.videoFragment);
      transaction.show(this.activity.streamListFragment);
      transaction.commit();
      this.activity.getSupportFragmentManager().executePendingTransactions();
   }
}
