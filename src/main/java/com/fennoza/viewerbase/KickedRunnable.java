/*
 * Tells the user that the enhanced view was taken away, then closes that view.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;

class KickedRunnable implements Runnable {
    final ViewerActivity owner;

    KickedRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The toast is shown before the enhanced view stops.
        Toast.makeText(owner, StringIds.enhance_kicked, Toast.LENGTH_LONG)
                .show();
        owner.stopEnhancedView();
    }
}
