/*
 * Releases the GL context of the decoder held statically on ConnectionManager, not the activity's
 * own decoder field.
 */
package com.fennoza.viewerbase;

class ReleaseDisplayRunnable implements Runnable {
    final ViewerActivity owner;

    ReleaseDisplayRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ConnectionManager.decoder != null) {
            ConnectionManager.decoder.releaseGlContext();
        }
    }
}
