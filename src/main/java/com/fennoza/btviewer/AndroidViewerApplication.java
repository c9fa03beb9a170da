/*
 * Sets this viewer's name, version, encryption and feature flags, then runs the base application's
 * startup with those values in place.
 */
package com.fennoza.btviewer;

import com.fennoza.viewerbase.ViewerApplication;

public class AndroidViewerApplication extends ViewerApplication
{


    @Override
    public void onCreate()
    {
        appName = "bt redcare";
        encryptionEnabled = true;
        versionName = "5.8.0";
        featureEnabled = false;
        super.onCreate();
    }

}
