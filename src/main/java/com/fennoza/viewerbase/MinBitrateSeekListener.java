/*
 * Keeps the minimum bitrate bar below the maximum and above the audio reserve when the user drags
 * it.
 */
package com.fennoza.viewerbase;

import android.widget.SeekBar;

class MinBitrateSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final StreamConfigFragment fragment;

    MinBitrateSeekListener(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Clamping calls setProgress, whose nested callback reports false, so it does not clamp
        // again.
        if (fromUser)
        {
            fragment.clampMinBelowMax();
        }
        fragment.updateMinBitrateLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
