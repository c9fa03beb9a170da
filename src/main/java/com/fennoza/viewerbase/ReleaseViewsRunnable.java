/*
 * Tears down the activity's decoder, then posts ReplaceFragmentRunnable to the UI thread to
 * restore the normal viewer.
 */
package com.fennoza.viewerbase;

class ReleaseViewsRunnable implements Runnable {
    final ViewerActivity owner;

    ReleaseViewsRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.decoder != null) {
            // The GL context is released before the decoder itself, and the field is then cleared
            // so the release happens only once.
            owner.decoder.releaseGlContext();
            owner.decoder.release();
            owner.decoder = null;
        }

        owner.runOnUiThread(new ReplaceFragmentRunnable(this));
    }
}
