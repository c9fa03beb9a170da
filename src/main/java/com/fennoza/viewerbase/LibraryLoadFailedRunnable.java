/*
 * Shows a dialog saying a native library failed to load; its Quit button finishes the activity.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class LibraryLoadFailedRunnable implements Runnable {
    final ViewerActivity owner;

    LibraryLoadFailedRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Quit is the only button on this dialog.
        new AlertDialog.Builder(owner).setTitle(StringIds.app_name).setMessage(
                StringIds.failed_to_load_lib).setNeutralButton("Quit",
                new QuitClickListener(this)).show();
    }
}
