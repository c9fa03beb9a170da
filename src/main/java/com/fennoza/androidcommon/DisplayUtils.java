/*
 * Multiplies the dp size by the screen density from the context's resources, then adds 0.5 before
 * the int cast truncates, which rounds to the nearest pixel.
 */
package com.fennoza.androidcommon;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for layout parameters set in code.
 */
public class DisplayUtils 
{
    /**
     * Rounded to the nearest pixel: 80 dp at density 1.5 gives 120 px.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
