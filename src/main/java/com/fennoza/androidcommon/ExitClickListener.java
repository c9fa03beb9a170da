package com.fennoza.androidcommon;

import android.content.DialogInterface;

/**
 * Finishes the splash screen's activity when the expiry dialog is confirmed.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
    final SplashScreen splashScreen;
    ExitClickListener(SplashScreen scrn) {
        splashScreen = scrn;
    }
    public void onClick(DialogInterface dialog, int which) {
        // This is the only way out of the expiry alert, since it cannot be cancelled.
        splashScreen.activity.finish();
    }
}
