/*
 * Brings the archive UI in line with playback after a timestamp arrives. A visible timeline is
 * hidden once playback is not running. The archive button then follows archiveSeekPending.
 */
package com.fennoza.viewerbase;

import android.support.v4.app.FragmentTransaction;

class UpdateFragmentRunnable implements Runnable {
    final ViewerCallbackAdapter owner;

    UpdateFragmentRunnable(ViewerCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The timeline closes only when it is visible and playback is not running.
        if ((!owner.activity.archivePlaying)
                && owner.activity.archiveVisible) {
            if (owner.activity.archiveTimelineFragment != null) {
                owner.activity.archiveTimelineFragment.clearViews();
                FragmentTransaction transaction = owner.activity.getSupportFragmentManager()
                        .beginTransaction();
                transaction.hide(owner.activity.archiveTimelineFragment);
                transaction.commit();
            }
            // The flag is cleared even when the fragment is null, so the state reads hidden either
            // way.
            owner.activity.archiveVisible = false;
            if (owner.activity.viewerFragment != null) {
                owner.activity.viewerFragment.setArchiveActive(false);
            }
        }
        // This last call decides the button state. For example, when not playing,
        // onArchiveTimestamp has set archiveSeekPending to true, so the button ends up active
        // again.
        if (owner.activity.viewerFragment != null) {
            owner.activity.viewerFragment
                    .setArchiveActive(owner.activity.archiveSeekPending);
        }
    }
}
