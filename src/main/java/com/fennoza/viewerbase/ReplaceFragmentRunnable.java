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
        // The listener is detached and the handle restored before the fragment transaction is
        // built.
        if (owner.owner.enhancedFragment != null) {
            owner.owner.enhancedFragment.setListener((FilmstripFragment)null);
            owner.owner.hideFilmstrip();
            owner.owner.enhancedFragment.restoreHandle();

            FragmentTransaction transaction = owner.owner.e().a();
            transaction.a(owner.owner.enhancedFragment);
            transaction.b();
            // Nulling the field lets later checks, such as in RefreshLayoutRunnable, treat
            // enhanced view as ended.
            owner.owner.enhancedFragment = null;
        }

        owner.owner.videoFragment.refreshLayout();
        // Fullscreen is restored only if the viewer was previewing beforehand.
        if (owner.owner.wasPreviewing) {
            owner.owner.viewerFragment.setFullscreen(true);
        }

        if (owner.owner.viewerFragment != null) {
            owner.owner.viewerFragment.setPreviewVisible(false);
            owner.owner.viewerFragment.setControlsVisible(true);
            owner.owner.viewerFragment.setOverlayVisible(true);
            // VPTZ and preview states are re-applied from the activity's flags.
            owner.owner.viewerFragment.setVptzActive(owner.owner.vptzActive);
            owner.owner.viewerFragment.setPreviewActive(owner.owner.previewActive);
        }
    }
}
