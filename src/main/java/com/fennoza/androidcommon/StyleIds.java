/*
 * Holds the theme id SplashScreen.show passes to its Dialog constructor.
 */
package com.fennoza.androidcommon;

public final class StyleIds {
    // Splash Screen
    public static final int SplashScreen                = 0x7f060000;
}
