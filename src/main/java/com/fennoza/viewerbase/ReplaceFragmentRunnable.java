package com.fennoza.viewerbase;

import android.support.v4.app.FragmentTransaction;

import com.fennoza.androidcommon.fragment.FilmstripFragment;

class ReplaceFragmentRunnable implements Runnable {
    final ReleaseViewsRunnable owner;

    ReplaceFragmentRunnable(ReleaseViewsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The listener is detached and the picture marked saved before the fragment transaction is
        // built, so the fragment's onPause saves nothing when the user closes the view.
        if (owner.owner.enhancedFragment != null) {
            owner.owner.enhancedFragment.setCallback((FilmstripFragment)null);
            owner.owner.hideFilmstrip();
            owner.owner.enhancedFragment.markSaved();

            FragmentTransaction transaction = owner.owner.getSupportFragmentManager().beginTransaction();
            transaction.remove(owner.owner.enhancedFragment);
            transaction.commitAllowingStateLoss();
            // Nulling the field lets later checks, such as in RefreshLayoutRunnable, treat
            // enhanced view as ended.
            owner.owner.enhancedFragment = null;
        }

        if (owner.owner.videoFragment != null) {
            owner.owner.videoFragment.resetLayout();
        }
        // Fullscreen is restored only if the viewer was previewing beforehand.
        if (owner.owner.wasPreviewing && owner.owner.viewerFragment != null) {
            owner.owner.viewerFragment.setButtonGroupsVisible(true);
        }

        if (owner.owner.viewerFragment != null) {
            owner.owner.viewerFragment.setHiResActive(false);
            owner.owner.viewerFragment.setOptionsVisible(true);
            owner.owner.viewerFragment.setOverlayVisible(true);
            // The VPTZ state is re-applied from the activity's flag; Settings and Map, hidden when
            // the enhanced view opened, come back as before it.
            owner.owner.viewerFragment.setVptzMode(owner.owner.vptzActive);
            owner.owner.viewerFragment.setPositionUpdates(true);
            new UpdateVersionFeatureTask(owner.owner.viewerFragment).run();
        }
    }
}
