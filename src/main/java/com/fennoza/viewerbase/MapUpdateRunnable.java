/*
 * Passes a map, captured when the runnable is built, to the archive timeline's showMarkers.
 */
package com.fennoza.viewerbase;

import java.util.Map;

class MapUpdateRunnable implements Runnable {
    final ViewerActivity activity;
    final Map items;

    MapUpdateRunnable(ViewerActivity activity, Map items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        activity.archiveTimelineFragment.showMarkers(items);
    }
}
