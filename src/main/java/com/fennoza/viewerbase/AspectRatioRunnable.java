/*
 * Applies a new aspect ratio mode to the video fragment. If the video fragment does not exist yet,
 * the change is dropped.
 */
package com.fennoza.viewerbase;

import android.util.Log;

class AspectRatioRunnable implements Runnable {
    final ViewerCallbackAdapter owner;
    final int aspectRatio;

    AspectRatioRunnable(ViewerCallbackAdapter owner, int aspectRatio) {
        this.owner = owner;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void run() {
        if (owner.activity.videoFragment != null) {
            owner.activity.videoFragment.setAspectMode(aspectRatio);
        } else {
            // The log message is empty, so only the tag shows that the change was lost.
            Log.d("onAspectRatioChanged", "");
        }
    }
}
