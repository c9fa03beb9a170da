package com.fennoza.androidcommon;

/**
 * Dismisses the splash screen when run.
 */
class DismissTask implements Runnable 
{
    final SplashScreen splashScreen;
    DismissTask(SplashScreen s) 
    {
        this.splashScreen = s;
    }        
    public void run() {
        // Runs on the Handler's thread after the show delay and also fires the DismissListener.
        splashScreen.dismiss();
    }
}
