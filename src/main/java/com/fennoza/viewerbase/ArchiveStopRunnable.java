/*
 * Hides the archive view on the adapter's activity. It is posted to the UI thread from
 * onArchiveStop.
 */
package com.fennoza.viewerbase;

class ArchiveStopRunnable implements Runnable {
    final ViewerCallbackAdapter owner;

    ArchiveStopRunnable(ViewerCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.hideArchive();
    }
}
