/*
 * Passes a timestamp list, captured when the runnable is built, to the archive timeline's
 * showTimeStamps.
 */
package com.fennoza.viewerbase;

import java.util.List;

class ListUpdateRunnable implements Runnable {
    final ViewerActivity activity;
    final List items;

    ListUpdateRunnable(ViewerActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        activity.archiveTimelineFragment.showTimeStamps(items);
    }
}
