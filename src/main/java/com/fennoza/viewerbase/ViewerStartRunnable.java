/*
 * Hides the stream configuration view on the owning activity.
 */
package com.fennoza.viewerbase;

class ViewerStartRunnable implements Runnable {
    final ViewerActivity owner;

    ViewerStartRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideStreamConfig();
    }
}
