/*
 * Lets the user edit one encoder stream's profile. The host sets the title, stream id,
 * EncoderSettings, listener and layout flags, may call showGettingSettings and showGettingProfile
 * during the fetch, and then calls loadConfig, which converts the profile into kbps, a frame rate
 * and a dimension index before a posted ApplyConfigViewRunnable pushes them into the views. The
 * seek bar and spinner listeners read and write the fragment's package-private fields and call its
 * clamp, label and dimension helpers. The apply button sends changed values to the listener, and
 * the progress dialog stays open until onConfigResult.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoza.protocol.settings.AudioCodec;
import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.xml.data.EncoderSettings;

import java.util.Iterator;
import java.util.List;

/**
 * Edits one stream's bitrate range, frame rate and resolution. Seek bar progress counts 5 kbps
 * steps, so progress 40 means 200 kbps. View updates are posted to the UI thread through getActivity(), and
 * changes go to the listener as partial Profiles.
 */
public class StreamConfigFragment extends Fragment implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Frame rates in spinner order; frameRateAt turns a spinner position into a rate, so the
     * frame_rates resource must list the same rates in this order.
     */
    private static final int[] frameRates = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 35, 50, 75, 100 };

    /**
     * Width and height pairs in ascending pixel count, shown as the resolution list and tested in
     * bestDimensionIndex, whose early stop depends on this order.
     */
    private static final int[][] resolutions = { { 96, 64 },
                                                 { 128, 96 },
                                                 { 160, 128 },
                                                 { 192, 160 },
                                                 { 224, 160 },
                                                 { 256, 192 },
                                                 { 256, 224 },
                                                 { 320, 224 },

                                                 { 352, 288 },
                                                 { 512, 288 },
                                                 { 704, 288 },
                                                 { 512, 576 },
                                                 { 704, 576 }
                                               };

    // Preset label and the packed dimension value sent to the encoder
    private static final String[][] presets =  { { "160p", "12583072" },
                                                 { "288p", "25166112" },
                                                 { "480p", "41943520" },
                                                 { "576p", "50332224" },
                                                 { "720p", "62915264" },
                                                 { "1080p", "94372896" } };
    private Activity activity = null;
    /**
     * Stays unchanged when setListener receives null; apply and cancel do nothing while it is
     * null.
     */
    private StreamConfigListener listener = null;
    String title = null;
    String streamId = null;
    /**
     * Read for channelType, maxResolution and audioChannels; loadConfig skips the audio reserve
     * while it is null.
     */
    EncoderSettings settings = null;
    private Profile currentConfig = null;

    /**
     * Bitrates as last loaded, in kbps, which onClick compares against the bars to decide whether
     * to send a bandwidth change.
     */
    int maxBitrate = 0;
    int minBitrate = 0;
    /**
     * Channel bandwidth in kbps; divided by 5 it becomes the maximum of both bars.
     */
    int bitrateLimit = 0;
    /**
     * Frame step from the profile, looked up in frameRates to choose the spinner position.
     */
    int frameRate = 0;
    /**
     * Dimension as loaded: the profile value, or a preset index when loadConfig matched a packed
     * value.
     */
    int dimensionIndex = 0;

    /**
     * Audio bandwidth in kbps, rounded up, that the minimum bitrate must leave room for; zero
     * until loadConfig finds a codec.
     */
    private int reservedBitrate = 0;
    TextView titleView = null;
    SeekBar maxBitrateBar = null;
    SeekBar minBitrateBar = null;
    private TextView maxBitrateLabel = null;
    private TextView minBitrateLabel = null;
    Spinner frameRateSpinner = null;
    TextView frameRateTitle = null;
    /**
     * Spinner position of the current frame rate, shared with the listeners.
     */
    int frameRateIndex = 0;
    Spinner dimensionsSpinner = null;
    TextView dimensionsTitle = null;
    private Button applyButton = null;
    private Button cancelButton = null;
    ProgressDialog progressDialog = null;
    AlertDialog alertDialog = null;
    private ArrayAdapter frameRateAdapter = null;
    private ArrayAdapter dimensionsAdapter = null;
    /**
     * False until the frame rate spinner's first selection callback, which is ignored.
     */
    boolean spinnersReady = false;

    /**
     * These flags choose how many entries dimensionCount offers and whether presets or sizes are
     * listed; they take effect at the next populateDimensionAdapter call.
     */
    private boolean frameRateLimited = false;
    private boolean resolutionLimited = false;
    private boolean singleStream = false;
    private boolean legacyEncoder = false;
    private boolean audioOnly = false;

    /**
     * When set, ApplyConfigViewRunnable hides one spinner depending on settings.channelType.
     */
    boolean controlsHidden = false;
    private boolean lowRes = false;
    private boolean displayOnly = false;
    
    /**
     * Runs from onActivityCreated once every view is found; the buttons may be absent from the
     * layout, so they are checked for null.
     */
    private void bindListeners()
    {
        maxBitrateBar.setOnSeekBarChangeListener(new MaxBitrateSeekListener(this));
        minBitrateBar.setOnSeekBarChangeListener(new MinBitrateSeekListener(this));
        frameRateSpinner.setOnItemSelectedListener(new FrameRateSelectListener(this));
        if (applyButton != null)
        {
            applyButton.setOnClickListener(this);
        }
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(this);
        }
    }
    
    final void updateMaxBitrateLabel()
    {
        if (maxBitrateBar != null && maxBitrateLabel != null)
        {
            // Progress 73 shows as 365kbps.
            maxBitrateLabel.setText(Integer.toString(maxBitrateBar.getProgress() * 5) + "kbps");
        }
    }
    
    final void updateMinBitrateLabel()
    {
        if (minBitrateBar != null && minBitrateLabel != null)
        {
            minBitrateLabel.setText(Integer.toString(minBitrateBar.getProgress() * 5) + "kbps");
        }
    }
    
    /**
     * Keeps the maximum at least one step above the minimum: with the minimum at 20 and the
     * maximum dragged to 15, the maximum becomes 21, so 105 kbps against 100.
     */
    final void clampMaxAboveMin()
    {
        if (maxBitrateBar != null && minBitrateBar != null)
        {
            if (maxBitrateBar.getProgress() < minBitrateBar.getProgress() + 1)
            {
                maxBitrateBar.setProgress(minBitrateBar.getProgress() + 1);
            }
        }
    }
    
    /**
     * Pulls the minimum to one step below the maximum, then raises it to the audio reserve if
     * lower; the reserve check runs second, so its result stands when the two limits conflict.
     */
    final void clampMinBelowMax()
    {
        if (minBitrateBar != null && maxBitrateBar != null)
        {
            if (minBitrateBar.getProgress() > maxBitrateBar.getProgress() - 1)
            {
                minBitrateBar.setProgress(maxBitrateBar.getProgress() - 1);
            }
            // The minimum must leave room for the audio bitrate, rounded up to a 5 kbps step
            int useBitRate = reservedBitrate;
            // A reserve of 64 becomes 66, rounds up to 70 and holds the minimum at progress 14 or
            // more; with no reserve the floor is 5 kbps, progress 1.
            if (useBitRate > 0)
            {
                useBitRate += 2;
            }
            if (useBitRate < 5)
            {
                useBitRate = 5;
            }
            if (useBitRate % 5 != 0)
            {
                useBitRate = ((useBitRate / 5) + 1) * 5;
            }
            if (minBitrateBar.getProgress() < useBitRate / 5)
            {
                minBitrateBar.setProgress(useBitRate / 5);
            }
        }
    }
    
    private boolean isFrameRateLimited()
    {
        return frameRateLimited;
    }
    
    private boolean isResolutionLimited()
    {
        return resolutionLimited;
    }
    
    private boolean isSingleStream()
    {
        return singleStream;
    }
    
    private boolean isLegacyEncoder()
    {
        return legacyEncoder;
    }
    
    private boolean isAudioOnly()
    {
        return audioOnly;
    }
    
    private boolean isLowRes()
    {
        return lowRes;
    }
    
    private boolean isDisplayOnly()
    {
        return displayOnly;
    }
    
    /**
     * Linear search of frameRates for the exact rate, so 25 gives 12; the loaded frame step is
     * expected to be one of the listed rates.
     */
    int indexOfFrameRate(int rate)
    {
        int index = 0;
        while (frameRates[index] != rate && index <= frameRates.length)
        {
            ++index;
        }
        return index;
    }
    
    /**
     * Maps a spinner position back to its rate, for example position 12 to 25.
     */
    private int frameRateAt(int index)
    {
        return index > frameRates.length ? 1 : frameRates[index];
    }
    
    /**
     * Counts the dimension entries for the frame rate at index rate. For size lists the limit is
     * 13 when frame-rate and resolution limits apply with a positive maxResolution, 11 for other
     * frame-rate-limited multi-stream cases, and 9 otherwise; a legacy encoder always gets all 13.
     * Preset lists get 6 entries, or 4 in display-only mode.
     */
    private int dimensionCount(int rate)
    {
        int count = 9;
        int rate2 = frameRates[rate];
        if (!isLowRes() && !isDisplayOnly() && !isAudioOnly())
        {
            int limit;
            if (isFrameRateLimited() && !isSingleStream())
            {
                if (isResolutionLimited() && settings.maxResolution > 0)
                {
                    limit = resolutions.length;
                }
                else if (isResolutionLimited() && settings.maxResolution == 0)
                {
                    limit = 11;
                }
                else
                {
                    limit = 11;
                }
            }
            else
            {
                limit = 9;
            }
            // At rate 1 the list stays at 9 entries whatever the limit; at rate 3 with a limit of
            // 13 it shrinks to 11, and from 5 up the full limit applies.
            if (rate2 != 1)
            {
                count = rate2 < 5 ? Math.min(11, limit) : limit;
            }
            if (isLegacyEncoder())
            {
                count = resolutions.length;
            }
        }
        else
        {
            count = presets.length;
            if (isDisplayOnly())
            {
                count = 4;
            }
        }
        return count;
    }
    
    // Largest resolution whose bitrate per pixel, scaled for the frame rate, stays at or above the threshold
    private int bestDimensionIndex(int rate)
    {
        // The budget is divided by the square root of 25 over the frame rate, so it is unchanged
        // at 25 and doubles at 100; a 300 kbps maximum with a 64 kbps reserve at 25 gives 236000.
        double rate2 = 25.0 / frameRates[rate];
        int maxRate = (int)((maxBitrateBar.getProgress() * 5 - reservedBitrate) * 1000 / Math.sqrt(rate2));
        int count = dimensionCount(rate);
        int bestRes = 0;
        double depr = 0.6;
        // The loop stops at the first size that fails: with 236000, 512x576 gives 0.80 and 704x576
        // gives 0.58, so index 11 wins when the count reaches it. If index 0 already fails, 0 is
        // still returned.
        for (int i = 0; i < count; ++i)
        {
            double rate3 = (double)maxRate / (resolutions[i][0] * resolutions[i][1]);
            if (rate3 >= depr)
            {
                bestRes = i;
            }
            else
            {
                break;
            }
        }
        return bestRes;
    }
    
    /**
     * Refills the dimension spinner for the frame rate at index rate and returns the best index;
     * it needs the adapter and maximum bar set up by onActivityCreated. Preset mode shows labels
     * only, while size mode marks the best entry with an asterisk.
     */
    int populateDimensionAdapter(int rate)
    {
        int count = dimensionCount(rate);
        int bestRateIndex = bestDimensionIndex(rate);
        dimensionsAdapter.clear();
        if (isLowRes() || isDisplayOnly() || isAudioOnly())
        {
            // Clamped to the table size so the loop cannot index past the presets.
            if (count > presets.length) count = presets.length;
            for (int i = 0; i < count; ++i)
            {
                String Current = presets[i][0];
                if (Current.equals("288p"))
                {
                    Current += " [CIF]";
                }
                else if (Current.equals("480p"))
                {
                    Current += " [D1 NTSC]";
                }
                else if (Current.equals("576p"))
                {
                    Current += " [D1 PAL]";
                }
                else if (Current.equals("720p"))
                {
                    Current += " [HD]";
                }
                else if (Current.equals("1080p"))
                {
                    Current += " [Full HD]";
                }
                dimensionsAdapter.add(Current);
            }
        }
        else
        {
            if (count > resolutions.length) count = resolutions.length;
            for (int i = 0; i < count; ++i)
            {
                String Current = Integer.toString(resolutions[i][0]) + " x " + Integer.toString(resolutions[i][1]);
                // Wider formats show a height derived from the width
                if (i >= 9)
                {
                    Current = Integer.toString(resolutions[i][0]) + " x " + Integer.toString((resolutions[i][0] * 8019 / 78408) * 8);
                }
                // Entries 11 and 12 are tagged 4CIF, entries 9 and 10 2CIF.
                if (i >= 11)
                {
                    Current +=  " [4CIF]";
                }
                else if (i >= 9)
                {
                    Current +=  " [2CIF]";
                }
                // Only marks the entry; FrameRateSelectListener selects the returned index, while
                // the bitrate listener leaves the selection alone.
                if (i == bestRateIndex)
                {
                    Current += " *";
                }
                dimensionsAdapter.add(Current);
            }
        }
        return bestRateIndex;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout root is a ScrollView; onActivityCreated looks the controls up inside it.
        return (ScrollView) inflater.inflate(R.layout.stream_config, container, false);
    }
    
    /**
     * Set as the cancel listener of the apply progress dialog; cancelling only closes the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
    }
    
    /**
     * Closes and forgets the progress dialog; a second call finds null and does nothing.
     */
    public void dismissProgress()
    {
       if (progressDialog != null)
       {
           progressDialog.dismiss();
           progressDialog = null;
       }
    }
    
    /**
     * Profile bandwidths arrive in bits per second and are stored in kbps, truncated, so 256500
     * becomes 256. This may be called off the UI thread. The views are updated by a posted
     * runnable, and only when getActivity() is not null.
     */
    public void loadConfig(Profile config, boolean bySearch, List codecs)
    {
        maxBitrate = config.getMaxBandwidth() / 1000;
        minBitrate = config.getMinBandwidth() / 1000;
        bitrateLimit = config.getChannelBandwidth() / 1000;
        frameRate = config.getFrameStep();
        dimensionIndex = config.getDims();
        // Packed dimensions are mapped back to a preset index
        if ((dimensionIndex >> 16) > 0)
        {
            // Only the low 16 bits are compared; when no preset matches, dimensionIndex keeps the
            // packed value.
            int compare = dimensionIndex & 0xFFFF;
            for (int i = 0; i < presets.length; ++i)
            {
                if (compare == (Integer.valueOf(presets[i][1]) & 0xFFFF))
                {
                    dimensionIndex = i;
                    break;
                }
            }
        }
        
        // The audio reserve is worked out only when the profile uses audio with both codec fields
        // set and settings and codecs are present; otherwise the previous reserve stays.
        if (config.useAudio == 1 && config.audioCodec != null && config.audioCodecMode != null && settings != null && codecs != null)
        {
            AudioCodec useCodec = null;
            // bySearch takes a copy of the listed codec whose config equals the mode and leaves
            // the reserve unchanged if none does; otherwise the codec is built from the profile's
            // spec strings.
            if (bySearch)
            {
                for (Iterator i = codecs.iterator(); i.hasNext();)
                {
                    AudioCodec Current =  (AudioCodec) i.next();
                    if (Current.config.equals(config.audioCodecMode))
                    {
                        useCodec = Current.copy();
                        break;
                    }
                }
            }
            else
            {
                useCodec = new AudioCodec();
                useCodec.parseSpec(config.audioCodec, config.audioCodecMode);
            }
            if (useCodec != null)
            {
                // Stereo doubles the rate, which is then rounded up to a whole 1000 and stored in
                // thousands: 24500 mono gives 25, 32000 stereo gives 64.
                reservedBitrate = useCodec.bitRate;
                if (settings.audioChannels == 2)
                {
                    reservedBitrate *= 2;
                }
                if (reservedBitrate % 1000 != 0)
                {
                    reservedBitrate = ((reservedBitrate / 1000) + 1) * 1000;
                }
                reservedBitrate /= 1000;
            }
        }
        
        // Without an attached activity the values are kept but the views are not updated here.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new ApplyConfigViewRunnable(this));
        }
    }
    
    public void setSettings(EncoderSettings settings)
    {
        this.settings = settings;
    }
    
    /**
     * A null argument is ignored, keeping the previous listener.
     */
    public void setListener(StreamConfigListener aListener)
    {
        if (aListener != null)
        {
            listener = aListener;
        }
    }
    
    public void setTitle(String aTitle)
    {
        title = aTitle;
    }
    
    /**
     * Closes the progress dialog on the calling thread, and on failure posts the alert to the UI
     * thread.
     */
    public void onConfigResult(boolean success)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!success && getActivity() != null)
        {
            getActivity().runOnUiThread(new ConfigFailedRunnable(this));
        }
    }

    /**
     * The dialog is created by the posted runnable, so progressDialog is set only once that
     * runnable has run.
     */
    public void showGettingSettings()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new ShowGettingSettingsRunnable(this));
        }
    }

    public void setStreamId(String aStreamId)
    {
        streamId = aStreamId;
    }

    /**
     * Changes the text of the dialog opened by showGettingSettings; runnables posted to the UI
     * thread run in order, so it follows an earlier opening.
     */
    public void showGettingProfile()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new ShowGettingProfileRunnable(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        
        titleView = (TextView)getView().findViewById(R.id.config_title);
        maxBitrateBar = (SeekBar)getView().findViewById(R.id.config_max_bitrate);
        maxBitrateLabel = (TextView)getView().findViewById(R.id.config_max_bitrate_value);
        minBitrateBar = (SeekBar)getView().findViewById(R.id.config_min_bitrate);
        minBitrateLabel = (TextView)getView().findViewById(R.id.config_min_bitrate_value);
        frameRateSpinner = (Spinner)getView().findViewById(R.id.config_frame_rate);
        frameRateTitle = (TextView)getView().findViewById(R.id.config_frame_rate_title);
        dimensionsSpinner = (Spinner)getView().findViewById(R.id.config_dimensions);
        dimensionsTitle = (TextView)getView().findViewById(R.id.config_dimensions_title);
        applyButton = (Button)getView().findViewById(R.id.config_apply);
        cancelButton = (Button)getView().findViewById(R.id.config_cancel);
        
        frameRateAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.frame_rates, android.R.layout.simple_spinner_item);
        frameRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The dimension adapter starts empty; populateDimensionAdapter fills it once a profile is
        // applied.
        dimensionsAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        dimensionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frameRateSpinner.setAdapter(frameRateAdapter);
        dimensionsSpinner.setAdapter(dimensionsAdapter);
        
        // Clicks on the root view also reach onClick, which acts only on the apply and cancel ids.
        getView().setOnClickListener(this);
        
        // Listeners are bound last, once every view and adapter they touch exists.
        bindListeners();
    }
    
    public void setFrameRateLimited(boolean value)
    {
        this.frameRateLimited = value;
    }
    
    public void setResolutionLimited(boolean value)
    {
        this.resolutionLimited = value;
    }
    
    public void setSingleStream(boolean value)
    {
        this.singleStream = value;
    }
    
    public void setLegacyEncoder(boolean value)
    {
        this.legacyEncoder = value;
    }
    
    public void setAudioOnly(boolean value)
    {
        this.audioOnly = value;
    }
    
    public void setControlsHidden(boolean value)
    {
        this.controlsHidden = value;
    }
    
    public void setLowRes(boolean value)
    {
        this.lowRes = value;
    }
    
    public void setDisplayOnly(boolean value)
    {
        this.displayOnly = value;
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.config_apply)
        {
            if (listener != null)
            {
                // The dialog stays open until onConfigResult unless nothing changed; cancelling it
                // calls onCancel.
                progressDialog = ProgressDialog.show(getActivity(), "", getResources().getText(R.string.applying_config), true, true, this);
                boolean sent = false;
                // Bars count 5 kbps steps and are compared in bits per second: progress 80 gives
                // 400000, equal to a loaded maxBitrate of 400, so no bandwidth profile is sent.
                int newMaxBandwidth = maxBitrateBar.getProgress() * 5 * 1000;
                int newMinBandwidth = minBitrateBar.getProgress() * 5 * 1000;
                if (newMaxBandwidth != maxBitrate * 1000 || newMinBandwidth != minBitrate * 1000)
                {
                    // Each partial Profile carries only the stream name and one group of changes,
                    // so bandwidth and frame or dimension changes go in separate calls.
                    Profile newProfile = new Profile();
                    newProfile.name = streamId;
                    newProfile.maxBandwidth = newMaxBandwidth;
                    newProfile.minBandwidth = newMinBandwidth;
                    listener.onConfigChanged(newProfile);
                    sent = true;
                }
                int newFrameStep = frameRateAt(frameRateSpinner.getSelectedItemPosition());
                int newDims = dimensionsSpinner.getSelectedItemPosition();
                // Preset modes send the preset's packed value instead of the spinner position.
                if (isLowRes() || isDisplayOnly() | isAudioOnly())
                {
                    newDims = Integer.valueOf(presets[newDims][1]);
                }
                if (newFrameStep != frameRate || newDims != dimensionIndex)
                {
                    Profile newProfile = new Profile();
                    newProfile.name = streamId;
                    newProfile.frameStep = newFrameStep;
                    newProfile.dims = newDims;
                    listener.onConfigChanged(newProfile);
                    sent = true;
                }
                // With no change the dialog is closed at once, since nothing was sent that could
                // produce a result.
                if (!sent)
                {
                    dismissProgress();
                }
            }
        }
        else if (id == R.id.config_cancel)
        {
            if (listener != null)
            {
                // Closing the screen is left to the listener.
                listener.closeStreamConfig();
            }
        }
    }

}
