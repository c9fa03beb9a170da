/*
 * Keeps the maximum bitrate bar above the minimum, refreshes its label and rebuilds the dimension
 * list so the best-resolution marker follows the new budget.
 */
package com.fennoza.viewerbase;

import android.widget.SeekBar;

class MaxBitrateSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final StreamConfigFragment fragment;

    MaxBitrateSeekListener(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user moves are clamped; setProgress calls made while loading report false here.
        if (fromUser)
        {
            fragment.clampMaxAboveMin();
        }
        fragment.updateMaxBitrateLabel();
        fragment.populateDimensionAdapter(fragment.frameRateIndex);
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
