package com.fennoza.viewerbase;

import android.support.v4.app.FragmentTransaction;

class ShowFragmentRunnable implements Runnable {
    final ViewerActivity activity;

    ShowFragmentRunnable(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // show() runs only for a set fragment. archiveVisible always ends up false.
        if (activity.archiveTimelineFragment != null) {
            activity.archiveTimelineFragment.show();
        }
        FragmentTransaction transaction = activity.e().a();
        transaction.b(activity.archiveTimelineFragment);
        transaction.a();

        activity.archiveVisible = false;
    }
}
