/*
 * Receives partial Profile changes from the config screen, and requests to close it.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.settings.Profile;

public interface StreamConfigListener
{
    void closeStreamConfig();
    void onConfigChanged(Profile newProfile);
}
