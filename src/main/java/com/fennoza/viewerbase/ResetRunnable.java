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
        // The panel is closed first, then reopened in the stored vptz mode.
        activity.closeAdvancedPtz();
        activity.openAdvancedPtz(flag);
    }
}
