/*
 * Copies the values that loadConfig stored on a StreamConfigFragment into its views on the UI
 * thread, then closes any progress dialog left open by the fetch. It reads and writes the
 * fragment's package-private fields directly and uses the fragment's clamp, label and dimension
 * helpers.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ApplyConfigViewRunnable implements Runnable
{
    final StreamConfigFragment fragment;

    ApplyConfigViewRunnable(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.titleView.setText(fragment.title + " Configuration (" + fragment.streamId
                + ")");

        // The maximum is set before the progress because a SeekBar limits progress to its maximum;
        // a 1000 kbps limit gives 200 steps.
        fragment.maxBitrateBar.setMax(fragment.bitrateLimit / 5);
        fragment.maxBitrateBar.setProgress(fragment.maxBitrate / 5);
        fragment.updateMaxBitrateLabel();

        fragment.minBitrateBar.setMax(fragment.bitrateLimit / 5);
        fragment.minBitrateBar.setProgress(fragment.minBitrate / 5);
        fragment.clampMinBelowMax();
        fragment.updateMinBitrateLabel();
        // frameRateIndex is stored before the spinner selection, so a selection callback at the
        // same position returns early and keeps the loaded dimension.
        fragment.frameRateIndex = fragment.indexOfFrameRate(fragment.frameRate);
        fragment.populateDimensionAdapter(fragment.frameRateIndex);
        fragment.frameRateSpinner.setSelection(fragment.frameRateIndex);
        fragment.dimensionsSpinner.setSelection(fragment.dimensionIndex);
        if (fragment.controlsHidden)
        {
            // Channel type 1 hides the dimension controls and type 0 hides the frame rate
            // controls; other types leave both visible.
            if (fragment.settings.channelType == 1)
            {
                fragment.dimensionsSpinner.setVisibility(View.GONE);
                fragment.dimensionsTitle.setVisibility(View.GONE);
            }
            else if (fragment.settings.channelType == 0)
            {
                fragment.frameRateSpinner.setVisibility(View.GONE);
                fragment.frameRateTitle.setVisibility(View.GONE);
            }
        }
        if (fragment.progressDialog != null)
        {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }
}
