/*
 * Forces the viewer container to lay out again and redraw. It then resets the layout of the video
 * fragment and of any enhanced fragment.
 */
package com.fennoza.viewerbase;

import android.view.ViewGroup;

class RefreshLayoutRunnable implements Runnable {
    final ViewerActivity owner;

    RefreshLayoutRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The container view must exist in the current layout, and videoFragment must be set.
        ViewGroup container = (ViewGroup)owner.findViewById(ViewerViewIds.viewerfragmentcontainer);
        container.requestLayout();
        container.invalidate();
        owner.videoFragment.resetLayout();
        if (owner.enhancedFragment != null) {
            owner.enhancedFragment.resetLayout();
        }
    }
}
