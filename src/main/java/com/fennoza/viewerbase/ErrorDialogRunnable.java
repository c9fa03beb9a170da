/*
 * Shows a modal alert carrying an archive error message. Its OK button leads to
 * ErrorDialogClickListener, which closes the archive timeline.
 */
package com.fennoza.viewerbase;

import android.app.AlertDialog;

class ErrorDialogRunnable implements Runnable {
    final ViewerActivity activity;
    final String message;

    ErrorDialogRunnable(ViewerActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(
                StringIds.app_name).setIcon(
                android.R.drawable.ic_dialog_alert).setMessage(message)
                .setNeutralButton("OK", new ErrorDialogClickListener(this))
                .create();
        // Touches outside the dialog do not close it, so the user has to press OK to clear the
        // timeline state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
