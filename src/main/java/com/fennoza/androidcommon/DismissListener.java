package com.fennoza.androidcommon;

/**
 * Called from SplashScreen.dismiss on every call, even when no dialog was open.
 */
public interface DismissListener {
    /**
     * Called when the splash screen has been dismissed.
     */
    public void onDismiss();
}
