package com.fennoza.viewerbase;

/**
 * Shows the volume button only when encoder settings exist and their mode is 1, and hides it
 * otherwise.
 */
class UpdateControlsRunnable implements Runnable {
    final ViewerActivity owner;

    UpdateControlsRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no viewer fragment yet, nothing happens.
        if (owner.viewerFragment != null) {
            if (owner.encoderSettings != null
                    && owner.encoderSettings.mode == 1) {
                owner.viewerFragment.setVolumeButtonVisible(true);
            } else {
                owner.viewerFragment.setVolumeButtonVisible(false);
            }
        }
    }
}
