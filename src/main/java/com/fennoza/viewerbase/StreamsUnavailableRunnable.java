/*
 * Builds the "no streams available" dialog and passes it to the viewer fragment, then reports a
 * lost connection. Pressing OK finishes the activity.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class StreamsUnavailableRunnable implements Runnable {
    final ViewerActivity owner;

    StreamsUnavailableRunnable(ViewerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(owner).setTitle(StringIds.app_name)
                .setMessage(StringIds.no_streams_available).setNeutralButton(
                        "OK", new FinishOnClickListener(this)).create();
        // The dialog is stored before onConnectionLost, which is the call that displays it.
        owner.viewerFragment.setCurrentDialog(dialog);
        // The viewer fragment shows the dialog it was handed.
        owner.viewerFragment.onConnectionLost();
    }
}
