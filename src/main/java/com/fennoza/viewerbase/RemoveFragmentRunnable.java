package com.fennoza.viewerbase;

import android.support.v4.app.Fragment;

/**
 * Stops the enhanced view when the fragment being removed is the current enhanced fragment. Any
 * other fragment is ignored.
 */
class RemoveFragmentRunnable implements Runnable {
    final ViewerActivity activity;
    final Fragment fragment;

    RemoveFragmentRunnable(ViewerActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Compared by identity, not by equals.
        if (fragment == activity.enhancedFragment) {
            activity.stopEnhancedView();
        }
    }
}
