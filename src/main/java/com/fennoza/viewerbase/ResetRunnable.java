package com.fennoza.viewerbase;

class ResetRunnable implements Runnable {
    final ViewerActivity activity;
    final boolean flag;

    ResetRunnable(ViewerActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Controls are shown first, then fullscreen is set from the stored flag.
        activity.showControls();
        activity.setFullscreen(flag);
    }
}
