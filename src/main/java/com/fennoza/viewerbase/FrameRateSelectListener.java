/*
 * Reacts to frame rate spinner changes by rebuilding the dimension list for the new rate and
 * selecting its best-fitting entry.
 */
package com.fennoza.viewerbase;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class FrameRateSelectListener implements AdapterView.OnItemSelectedListener
{
    final StreamConfigFragment fragment;

    FrameRateSelectListener(StreamConfigFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // The first selection comes from setting up the spinner, not from the user
        if (!fragment.spinnersReady)
        {
            Log.i("****", "Ignoring onItemSelected 2");
            fragment.spinnersReady = true;
            return;
        }
        // Choosing the rate that is already current keeps the user's dimension choice instead of
        // resetting it.
        if (fragment.frameRateIndex == position)
        {
            Log.i("****", "Ignoring onItemSelected 1");
            return;
        }
        // Recorded so later bitrate changes rebuild the list for this rate.
        fragment.frameRateIndex = position;
        Log.i("****", "onItemSelected");
        // populateDimensionAdapter returns the index it marked as best, which becomes the selected
        // dimension.
        int bestDimsIndex = fragment.populateDimensionAdapter(position);
        fragment.dimensionsSpinner.setSelection(bestDimsIndex);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
