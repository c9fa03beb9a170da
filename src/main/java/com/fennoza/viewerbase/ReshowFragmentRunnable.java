package com.fennoza.viewerbase;

import android.support.v4.app.FragmentTransaction;

class ReshowFragmentRunnable implements Runnable {
    final ViewerActivity activity;

    ReshowFragmentRunnable(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // endLoading() runs only for a set fragment. archiveVisible always ends up false after the
        // transaction.
        if (activity.archiveTimelineFragment != null) {
            activity.archiveTimelineFragment.endLoading();
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.hide(activity.archiveTimelineFragment);
        transaction.commit();
        activity.archiveVisible = false;
    }
}
