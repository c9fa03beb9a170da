/*
 * Asks the archive timeline fragment to refresh; that fragment must already exist.
 */
package com.fennoza.viewerbase;

class FragmentRefreshRunnable implements Runnable {
    final ViewerActivity activity;

    FragmentRefreshRunnable(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.archiveTimelineFragment.refresh();
    }
}
