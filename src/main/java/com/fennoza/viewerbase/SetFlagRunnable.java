package com.fennoza.viewerbase;

/**
 * Shows or hides the volume button on the viewer fragment according to the stored flag.
 * viewerFragment must be set.
 */
class SetFlagRunnable implements Runnable {
    final ViewerActivity activity;
    final boolean flag;
    
    SetFlagRunnable(ViewerActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }
    
    @Override
    public void run() {
        activity.viewerFragment.setVolumeButtonVisible(flag);
    }
}
