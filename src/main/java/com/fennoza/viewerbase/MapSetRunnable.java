/*
 * Passes a map, captured when the runnable is built, to the archive timeline's showMinuteMarkers.
 */
package com.fennoza.viewerbase;

import java.util.Map;

class MapSetRunnable implements Runnable {
    final ViewerActivity activity;
    final Map items;

    MapSetRunnable(ViewerActivity activity, Map items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        activity.archiveTimelineFragment.showMinuteMarkers(items);
    }
}
