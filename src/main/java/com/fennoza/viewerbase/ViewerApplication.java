package com.fennoza.viewerbase;

import android.app.Application;
import android.content.Context;

import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.settings.ServerConfig;

/**
 * Application subclass that stores itself in a static Context and keeps app-wide flags and names
 * as static fields.
 */
public class ViewerApplication extends Application
{
   public static String appName = "acme vision";
   public static Context instance = null;
   public static boolean encryptionEnabled = false;

   public static boolean featureEnabled = true;

   public static String versionName = "5.5.0";

   @Override
   public void onCreate()
   {
      super.onCreate();

      instance = this;

      // Crypto modules are loaded and the two AES encryption methods are registered in server
      // settings only when encryptionEnabled is true by the time onCreate runs.
      if (encryptionEnabled)
      {
          CryptoManager.loadModules();

          ServerConfig.setSetting("encryption_methods", "EV_AES_V2_128, EV_AES_V2_256");
      }
   }
}
