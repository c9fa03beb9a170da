/*
 * Runs the on-screen controls that sit over a video stream: it routes button clicks and touches to
 * the hosting ViewerHost, drives PTZ camera motion through the connection manager's server link,
 * builds the input-switch and preset dialogs, and saves or shares snapshots tagged with the last
 * reported GPS position. Callbacks that can arrive off the UI thread (video, PTZ, archive and
 * status events) post small task objects through runOnUiThread, and those tasks work on this
 * fragment's fields. onCreateView must inflate the overlay and onActivityCreated must bind
 * viewerHost, the button layouts and the status views before the other methods run, because most
 * of them call getView() or getActivity() with no null check.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fennoza.androidcommon.TimeZones;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.data.CameraControlData201;
import com.fennoza.protocol.xml.data.CameraInputData;
import com.fennoza.protocol.xml.data.CameraPresetData;
import com.fennoza.protocol.xml.data.CameraProfileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment class for android devices
 */
public class ViewerFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Set in onActivityCreated by casting the host activity. It stays null until then, and most
     * methods here dereference it directly.
     */
    ViewerHost viewerHost = null;
    
    //
    // User input & display state
    //
    private int panDirection = 0;
    
    /**
     * Button columns on each side of the video; onActivityCreated widens them to fill the margins
     * left beside the 4:3 video area.
     */
    RelativeLayout leftButtons;
    RelativeLayout rightButtons;
    
    /**
     * Flipped on each onPrepareOptionsMenu call and applied on the UI thread by
     * ControlsVisibilityTask.
     */
    boolean optionsVisible = false;
    /**
     * setPendingValue stores the latest value here only while the fragment is not hidden.
     */
    int pendingValue = 0;
    /**
     * While true, setPendingValue still stores the value but posts no BitrateDisplayTask.
     */
    boolean busy = false;
    ProgressDialog progressDialog = null;
    /**
     * Looked up in onActivityCreated; onPause and hideStatusViews set both to GONE, and
     * showStatusText shows connStatusText again.
     */
    TextView bwText, connStatusText;
    /**
     * Only the field itself appears here; no method shown reads or writes statusMessage or toast.
     */
    CharSequence statusMessage = null;
    Toast toast = null;
    private boolean resumed = true;
    ImageView encryptedView = null;
    private FrameHolder frameHolder = null;
    
    
    //
    // Misc UI
    //
    AlertDialog currentDialog = null;
    /**
     * Each show method dismisses its previous dialog before building a new one, so at most one of
     * each kind is open. onClick(DialogInterface, int) compares the clicked dialog by identity
     * with these fields to route the selection.
     */
    AlertDialog presetDialog = null;
    /**
     * Holds the set-preset dialog; showSetPresetDialog dismisses any earlier one before opening a
     * new one.
     */
    AlertDialog setPresetDialog = null;
    /**
     * Held so onClick(DialogInterface, int) can tell an input choice from a preset choice, and so
     * onPause can dismiss it.
     */
    private AlertDialog inputDialog = null;
    /**
     * Parallel to the choice list in inputDialog: list position `which` maps to
     * inputIds.get(which). The all-inputs id -1, when present, is always the last entry.
     */
    private ArrayList inputIds = null;
    /**
     * Prefix compared with the camera's currentInput; a match selects the last list entry, the
     * all-inputs choice.
     */
    private static String allInputsLabel = "View All Inputs";
    
    
    //
    // Telemetry state
    //
    private double latitude = 0, longitude = 0;
    /**
     * Epoch milliseconds passed to Date. Zero means unknown; onOpeningVideo resets it along with
     * both coordinates.
     */
    private long lastPositionTime = 0;
    /**
     * When false, updatePosition still stores the coordinates but posts no FragmentActionTask.
     */
    private boolean positionUpdates = true;
    /**
     * With no id set, updateTime does nothing, so no archive timestamp is shown.
     */
    String timeZoneId = null;
    /**
     * Written by setPtzEnabled and setPtzAllowed, each of which posts a UI refresh; togglePtz
     * combines them into vptzMode when PTZ opens.
     */
    boolean ptzEnabled, ptzAllowed;
    boolean vptzMode;
    
    //
    // Options
    //
    boolean sticky = false;
    /**
     * Set true by onDeviceTooSlow. While true, setPendingValue ignores new values and further
     * onDeviceTooSlow calls do nothing; disableControls clears it.
     */
    private boolean hidden;
    /**
     * While true, onDeviceTooSlow skips posting DeviceTooSlowTask but still hides; disableControls
     * clears it.
     */
    private boolean pendingUpdate;
    
    //
    // Class private helpers
    //
    private String capturePhoto() {
        this.getView().findViewById(R.id.photo_button).performHapticFeedback(2);
        // A null path means nothing was saved. It skips EXIF tagging and is returned as is;
        // sharePhoto then logs that storage is unavailable.
        String filePath = viewerHost.saveSnapshot(null, null);
        
        if (filePath != null)
            writeExifGps(filePath);
        
        return filePath;
    }
    
    private void sharePhoto() {
        String filePath = capturePhoto();
        if (filePath != null) {
            // Make a sharing intent and launch it.
            Uri uri = Uri.parse("file://" + filePath);
            // Body text lists the stream URL, capture time and, when known, the last position with
            // a maps link.
            StringBuilder sb = new StringBuilder(buildShareText());
                
            // One ACTION_SEND intent carries the subject, the body text and the snapshot file URI
            // together, so the receiving app gets the image and its description at once.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_SUBJECT, viewerHost.getStreamUrl() + " Image Capture");
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            
            try {
                // Request code 2. onActivityResult forwards to the host only result codes 902, 903
                // or TVIViewerActivity.requestCodeSecond; any other result stops at super.
                startActivityForResult(intent, 2); 
            }
            catch(Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String msg = getResources().getString(R.string.share_intent_failed);
                builder.setTitle(R.string.app_name).setMessage(msg);
                builder.setNeutralButton("OK", new FragmentIdleClickListener(this));
                builder.show();
            }
        }
        else {
            Log.w("DEC", "SD Not present or not writable");
        }
    }
    
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        // The Date values use the device's default time zone via Date.toString.
        sb.append("Encoder name: " + viewerHost.getStreamUrl() + "\n");
        sb.append("Image capture time (from viewer): " + new Date()+ "\n");
        if (lastPositionTime != 0) {
            sb.append("Time at last known position (from encoder): " + new Date(lastPositionTime) + "\n");
        }
        else {
            sb.append("Time at last known position: Unknown\n");
        }
        // The position appears only when both coordinates are nonzero, so a reading lying exactly
        // on the equator or the prime meridian is reported as Unknown. Example: -33.5, 151.2
        // prints "33.5°S, 151.2°E".
        if (latitude != 0 && longitude != 0) {
            sb.append("Last known position: " + Double.toString(Math.abs(latitude)) + "\u00B0" + (latitude < 0 ? "S" : "N") +
                    ", " + Double.toString(Math.abs(longitude)) + "\u00B0" + (longitude < 0 ? "W" : "E") + "\n");
            sb.append("Google Maps URI: " + buildMapsUri());
        }
        else {
            sb.append("Last known position: Unknown");
        }
        
        return sb.toString();
    }
    
    private String buildMapsUri() {
        // ll and q both get "lat,lon", and the URL-encoded label "(stream location at time)" is
        // appended straight after q's value. Example: 1.5, 2.5 gives "...?ll=1.5,2.5&q=1.5,2.5"
        // followed by the encoded label.
        StringBuilder sb = new StringBuilder("http://maps.google.com/maps?ll=");
        
        sb.append(Double.toString(latitude) + "," + Double.toString(longitude));
        sb.append("&q=" + Double.toString(latitude) + "," + Double.toString(longitude));
        // Falls back to the current time when no position time is known. buildShareText reaches
        // this only with both coordinates nonzero.
        sb.append(Uri.encode("(" + viewerHost.getStreamUrl() + " location at " +
                (lastPositionTime == 0 ? new Date() : new Date(lastPositionTime)) + ")"));
        
        return sb.toString();
    }
    
    /**
     * Zero is the unset value written by onOpeningVideo. If either coordinate is 0, tagging is
     * skipped entirely.
     */
    private void writeExifGps(String filePath) {
        // Don't do a thing if we don't have any position data.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        
        try {
            // An IOException from opening or saving is printed and the tags are dropped; the
            // snapshot itself stays on disk untagged.
            ExifInterface exif = new ExifInterface(filePath);
            
            // The values are EXIF rational triples; the hemisphere lives only in the REF tags
            // below, because toExifCoordinate drops the sign.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifCoordinate(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifCoordinate(longitude));
            
            // Set direction labels for both axes (South and West are negative)
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
            
            // Rewrites the file with the new tags; without this call the attributes set above are
            // lost.
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts signed decimal degrees to the EXIF "deg/1,min/1,msec/1000" form, truncating at each
     * step. Example: -122.4194 gives degrees 122, then 0.4194*60 = 25.164 gives minutes 25, then
     * 0.164*60000 gives about 9840, so the result is "122/1,25/1,9840/1000" (9.84 seconds).
     * Floating error can lower the last figure by one.
     */
    private String toExifCoordinate(double coordinate) {
        double absoluteCoord = Math.abs(coordinate);
        
        int degrees = (int) absoluteCoord;
        double minutesForSeconds = (absoluteCoord - degrees) * 60;
        int minutes = (int) minutesForSeconds;
        int seconds = (int) ((minutesForSeconds - minutes) * 60000);
        
        String degreeStr = Integer.toString(degrees) + "/" + Integer.toString(1);
        String minuteStr = Integer.toString(minutes) + "/" + Integer.toString(1);
        String secondStr = Integer.toString(seconds) + "/" + Integer.toString(1000);
        
        return degreeStr + "," + minuteStr + "," + secondStr;
    }
    
    private void toggleHiRes() {
        viewerHost.toggleEnhancedView();
    }
    
    private void openConfig() {
        // Closes PTZ state first, then zeroes and hides the virtual-PTZ overlay. The overlay is
        // looked up on the activity and may be absent, hence the null check.
        resetUi();
        VptzOverlay overlay = (VptzOverlay)getActivity().findViewById(R.id.vptz_overlay_view);
        if(overlay != null) {
            overlay.setViewport(0,0,0,0,0,0);
            overlay.setVisibility(View.INVISIBLE);
        }
        if(viewerHost != null) {
            // The host receives the current stream URL so it can open configuration for that
            // stream.
            viewerHost.onStreamConfigRequested(viewerHost.getStreamUrl());
        }
    }
    
    private void addArchiveBookmark() {
        viewerHost.addBookmarkAtCurrentPosition();
    }
    
    final void setButtonGroupsVisible(boolean visible) {
        // Besides the two button columns, this also zeroes the overlay viewport and matches its
        // visibility. Unlike openConfig it does not null-check, so the layout must contain
        // vptz_overlay_view.
        this.getView().findViewById(R.id.leftbuttons).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.getView().findViewById(R.id.rightbuttons).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        VptzOverlay overlay = (VptzOverlay)getActivity().findViewById(R.id.vptz_overlay_view);
        overlay.setViewport(0, 0, 0, 0, 0, 0);
        overlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    final void setOverlayVisible(boolean visible) {
        getActivity().findViewById(R.id.vptz_overlay_view).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    final void setPtzModeToggleVisible(boolean visible) {
        
        this.getView().findViewById(R.id.ptz_mode_toggle_button).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    final void postCtrlVisibility(final boolean visible) {
        Activity activity = getActivity();
        // getActivity() must be non-null here; the fragment has to be attached when this is
        // called.
        activity.runOnUiThread(new ArchiveFootageVisibilityTask(this, visible));
    }
    
    private void openMap() {
        Log.i("DEC", "MAP request");
        resetUi();
        viewerHost.showEncoderOnMap(viewerHost.getStreamUrl());
    }
    
    private void togglePtz() {
        // Whether a telemetry stream already exists decides between opening and closing PTZ; with
        // no connection manager the click does nothing.
        if (viewerHost.getConnectionManager() != null) {
            if(!viewerHost.getConnectionManager().hasTelemetryStream()) {
                // Virtual PTZ mode is decided when PTZ opens: it is on only when PTZ is enabled
                // and not allowed.
                vptzMode = ptzEnabled && !ptzAllowed;
                Log.i("DEC", "Open PTZ Clicked");
                // Opening is asynchronous: the toast only says PTZ is opening, and onPtzConnected,
                // onPtzInUse or onPtzOpenFailed report the outcome later.
                viewerHost.getConnectionManager().startTelemetry();
                postToast(R.string.opening_ptz, Toast.LENGTH_SHORT);
            } else {
                Log.i("DEC", "Close PTZ Clicked");
                // Closing stops any motion, closes the advanced panel, then resets the PTZ UI.
                viewerHost.getConnectionManager().getServerLink().ptzStop();
                viewerHost.closeAdvancedPtz();
                resetUi();
            }
        }
    }
    
    private void toggleAdvPtz() {
        // The toggle's checked state has already changed by the time the click arrives, so it
        // gives the new desired state. The current vptzMode goes with the open request.
        boolean adv = ((ToggleButton)getView().findViewById(R.id.adv_ptz)).isChecked();
        if (adv) {
            viewerHost.openAdvancedPtz(vptzMode);
        } else {
            viewerHost.closeAdvancedPtz();
        }
    }
    
    private void startArchive() {
        viewerHost.toggleArchive();
    }
    
    private void showInputSwitchDialog() {
        /* Clean up any existing dialog. */
        if(inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
        
        // Camera profiles are read with LinkedList.get(input.id), so the profile list needs an
        // entry at every enabled input id.
        CameraControlData201 data = viewerHost.getConnectionManager().getServerLink().getCamCtrlInfo();
        LinkedList profiles = viewerHost.getConnectionManager().getServerLink().getEncSettings().cameraProfiles;
        if(data != null) {
            inputIds = new ArrayList();
            int i = 0;
            boolean hasAll = false;
            String currentlySelected = data.currentInput;
            ArrayList choices = new ArrayList();
            
            /* Add an item for all the enabled inputs to the ctrl popup dialog. */
            for(CameraInputData input : (Collection<CameraInputData>) data.inputs.values()) {
                if(input.enabled == 1) {
                    if(input.id == -1) {
                        hasAll = true;
                        continue;
                    }
                    inputIds.add(Integer.valueOf(input.id));
                    
                    CameraProfileData profileData = (CameraProfileData) profiles.get(input.id);
                    // A null or empty profile name falls back to the input label plus a 1-based
                    // number; input id 0 shows as number 1.
                    if (profileData.name != null && !profileData.name.equalsIgnoreCase("")) {
                        choices.add(profileData.name);
                    } else {
                        choices.add(getString(R.string.input) + " " + (input.id + 1));
                    }
                }
            }
            
            if(hasAll) {
                inputIds.add(-1);
                choices.add(getString(R.string.all_inputs));
            }
            
            try {
                // Turns currentInput into a list position: the all-inputs prefix gives -1, "Video
                // In 3" gives substring(9) = "3" minus 1 = 2, and anything else is parsed as a
                // plain number. A NumberFormatException shows an error toast and no dialog.
                if(currentlySelected.startsWith(allInputsLabel)) {
                    i = -1;
                }
                else if(currentlySelected.startsWith("Video In ")) {
                    i = Integer.parseInt(currentlySelected.substring(9)) - 1;
                }
                else {
                    i = Integer.parseInt(currentlySelected);
                }
                
                CharSequence[] cchoices = new CharSequence[choices.size()];
                choices.toArray(cchoices);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.choose_input));
                builder.setOnItemSelectedListener(this);
                // A negative position checks the last item, which is the all-inputs choice when
                // present. Tapping an item calls onClick(DialogInterface, int) on this fragment.
                builder.setSingleChoiceItems(cchoices, i < 0 ? cchoices.length - 1 : i, this);
                inputDialog = builder.create();
                inputDialog.show();
            }
            catch(NumberFormatException e) {
                Log.e("DEC", "number format exception while parsing currently selected input");
                Toast.makeText(getActivity(), R.string.input_switch_error, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Log.e("DEC", "onSwitchInputButton() data was null - cant build dialog");
            Toast.makeText(getActivity(), R.string.input_switch_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void stopPanIfActive() {
        // A stop goes to the camera only while a motion is running. Resetting panDirection lets
        // the next sendPtzCommand send even the same direction again.
        if(panDirection != 0) {
            viewerHost.getConnectionManager().getServerLink().ptzStop();
            panDirection = 0;
        }
    }
    
    private void stopAllPtz() {
        // Hides the archive controls and resets the decoder's digital zoom to 1 and its pan to
        // 0,0. No ptzStop is sent to the camera here.
        postCtrlVisibility(false);
        ConnectionManager video = viewerHost.getConnectionManager();
        if(video != null && video.getDecoder() != null) {
            video.getDecoder().setZoom(1f);
            video.getDecoder().pan(0f, 0f);
        }
    }
    
    final void showPptzButton() {
        View button = getActivity().findViewById(R.id.ptz_mode_toggle_button);
        // The "pptz" tag is what togglePtzMode reads, so the next click on this button switches to
        // virtual mode.
        button.setBackgroundResource(R.drawable.btn_pptz);
        button.setTag("pptz");
    }
    
    private void handlePtzTouch(MotionEvent v) {
        // Lifting or cancelling the touch hides the pan buttons and stops motion. A press or move
        // shows them and hit-tests the raw screen position against each button.
        if(v.getAction() == MotionEvent.ACTION_UP || v.getAction() == MotionEvent.ACTION_CANCEL) {
            if(isPanButtonsVisible()) {
                setPanButtonsVisible(false);
            }
            stopPanIfActive();
        }
        else if(v.getAction() == MotionEvent.ACTION_DOWN || v.getAction() == MotionEvent.ACTION_MOVE) {
            if(!isPanButtonsVisible()) {
                setPanButtonsVisible(true);
            }
            float x = v.getRawX();
            float y = v.getRawY();
            
            // Buttons are tested in this order and the first hit wins. Sliding the finger onto
            // another button changes direction, and sliding off all of them stops the motion.
            if(isTouchInView(R.id.pan_left_fast_button, x, y))
                sendPtzCommand(1);
            else if(isTouchInView(R.id.pan_left_slow_button, x, y))
                sendPtzCommand(2);
            
            else if(isTouchInView(R.id.pan_right_fast_button, x, y))
                sendPtzCommand(3);
            else if(isTouchInView(R.id.pan_right_slow_button, x, y))
                sendPtzCommand(4);
            
            else if(isTouchInView(R.id.pan_up_fast_button, x, y))
                sendPtzCommand(5);
            else if(isTouchInView(R.id.pan_up_slow_button, x, y))
                sendPtzCommand(6);
            
            else if(isTouchInView(R.id.pan_down_fast_button, x, y))
                sendPtzCommand(7);
            else if(isTouchInView(R.id.pan_down_slow_button, x, y))
                sendPtzCommand(8);
            else {
                stopPanIfActive();
            }
        }
    }
    
    // Direction codes: 1-8 pan left/right/up/down (fast, slow), 9 zoom in, 10 zoom out.
    private void sendPtzCommand(int direction) {
        // Repeated MOVE events over the same button send nothing, so each direction change sends
        // one command after stopping the previous one. A code outside 1-10 sends nothing but is
        // still recorded as panDirection.
        if(direction != this.panDirection) {
            stopPanIfActive();
            switch(direction) {
            case 1:
                // The pan argument is 1 for the fast buttons and 0 for the slow ones.
                viewerHost.getConnectionManager().getServerLink().panLeft(1);
                break;
            case 2:
                viewerHost.getConnectionManager().getServerLink().panLeft(0);
                break;
            case 3:
                viewerHost.getConnectionManager().getServerLink().panRight(1);
                break;
            case 4:
                viewerHost.getConnectionManager().getServerLink().panRight(0);
                break;
            case 5:
                viewerHost.getConnectionManager().getServerLink().panUp(1);
                break;
            case 6:
                viewerHost.getConnectionManager().getServerLink().panUp(0);
                break;
            case 7:
                viewerHost.getConnectionManager().getServerLink().panDown(1);
                break;
            case 8:
                viewerHost.getConnectionManager().getServerLink().panDown(0);
                break;
            case 9:
                viewerHost.getConnectionManager().getServerLink().zoomIn();
                break;
            case 10:
                viewerHost.getConnectionManager().getServerLink().zoomOut();
                break;
            default:
                break;
            }
            this.panDirection = direction;
        }
    }
    
    private void togglePtzMode(View v) {
        // The button must already carry a String tag. "vptz" switches to physical PTZ, and any
        // other tag, "pptz" included, switches to virtual. The background, the tag and the host
        // setting change together so they stay in step.
        String tag = (String) v.getTag();
        if(tag.equalsIgnoreCase("vptz")) {
            v.setBackgroundResource(R.drawable.btn_pptz);
            v.setTag("pptz");
            this.vptzMode = false;
            if(this.viewerHost != null) {
                this.viewerHost.setVptzEnabled(this.vptzMode);
            }
        }
        else {
            v.setBackgroundResource(R.drawable.btn_vptz);
            v.setTag("vptz");
            this.vptzMode = true;
            if(this.viewerHost != null) {
                this.viewerHost.setVptzEnabled(this.vptzMode);
            }
        }
        
    }
    
    /**
     * Builds the view's rectangle in screen coordinates to match the raw coordinates from
     * MotionEvent. Rect.contains excludes the right and bottom edges; a missing view gives false.
     */
    private boolean isTouchInView(int viewId, float rawX, float rawY) {
        boolean rval = false;
        View view = this.getView().findViewById(viewId);
        if(view != null) {
            Rect v = new Rect();
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            v.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            rval = v.contains((int)rawX, (int)rawY);
        }
        return rval;
    }
    
    private void showPresetsDialog() {
        // Up to three toasts explain why no list appears: camera data not loaded yet, PTZ disabled
        // on the current input, or zero presets.
        if(presetDialog != null) {
            presetDialog.dismiss();
            presetDialog = null;
        }
        
        CameraControlData201 data = viewerHost.getServerLink().getCamCtrlInfo();
        if(data != null) {
            // The server link's current input id is the key used to find this input in the
            // camera's inputs map.
            int index = viewerHost.getServerLink().getInputId();
            CameraInputData input = (CameraInputData) data.inputs.get(index);
            if(input != null && input.ptzEnabled == 1) {
                if(input.presets == null)
                    input.presets = new CameraPresetData();
                
                // A preset count of -200 is replaced by the count derived from the input type.
                if(input.presets.getMaxPresets() == -200) {
                    input.presets.setMaxPresets(CommandTables.getProtocolAddress(input.type));
                }
                
                if(input.presets.getMaxPresets() > 0) {
                    Map presets = input.presets.getPresets();
                    Log.i("DEC", "PRESETS = " + input.presets.getMaxPresets() + " " + presets.toString());
                    // Items are numbered from 1 to the maximum, and unset slots say "[ Not Set ]".
                    // Example: maximum 3 with only preset 2 named "Door" gives "1. [ Not Set ]",
                    // "2. Door", "3. [ Not Set ]". Tapping item `which` goes to preset which+1.
                    String[] choices = new String[input.presets.getMaxPresets()];
                    
                    for(int i = 1; i <= input.presets.getMaxPresets(); i++) {
                        if(presets.containsKey(i))
                            choices[i-1] = i + ". " + (String)presets.get(i);
                        else
                            choices[i-1] = i + ". " + "[ Not Set ]";
                    }
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setItems(choices, this);
                    presetDialog = builder.create();

                    // The list view exists once create() has run, so the long-click listener is
                    // attached after create and before show.
                    presetDialog.getListView().setOnItemLongClickListener(new FragmentItemLongClickListener(this));
                    presetDialog.show();
                }
                else {
                    this.postToast(R.string.no_presets, Toast.LENGTH_SHORT);
                }
            }
            else {
                this.postToast(R.string.no_ptz_on_input, Toast.LENGTH_SHORT);
            }
        }
        else {
            this.postToast(R.string.wait_preset_data, Toast.LENGTH_SHORT);
        }
    }
    
    private void showSetPresetDialog(int presetIndex) {
        if(setPresetDialog != null) {
            setPresetDialog.dismiss();
            setPresetDialog = null;
        }
        // The inflated view goes to PtzPresetSaveListener along with the preset index, so the OK
        // handler can read what the user entered.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_inputs_set, null);
        setPresetDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.set_preset).setView(view)
                .setPositiveButton(R.string.ok, new PtzPresetSaveListener(this, view, presetIndex))
                .setNegativeButton(R.string.cancel, new DialogNoOpListener(this)).show();
    }
    
    /**
     * Package-level static bridge so the helper listener and task classes can reach this private
     * method.
     */
    static void callShowSetPresetDialog(ViewerFragment fragment, int presetIndex) {
        fragment.showSetPresetDialog(presetIndex);
    }
    
    /**
     * Runs the toast on the UI thread, so background callbacks can use it. It needs an attached
     * activity.
     */
    private void postToast(final int message_id, final int duration) {
        Activity activity = getActivity();
        activity.runOnUiThread(new ShowToastTask(this, message_id, duration));
    }
    
    static void callPostToast(ViewerFragment fragment, int message_id, int duration) {
        fragment.postToast(message_id, duration);
    }
    
    //
    // Listener and callback methods
    //
    @Override
    public boolean onLongClick(View v) {
        // Returns false, so the long press is not reported as consumed.
        if (v.getId() == R.id.photo_button) {
            sharePhoto();
        }
        return false;
    }
    
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed here are ignored. A plain photo
        // click saves the snapshot without sharing it.
        int id = view.getId();
        if(id == R.id.ptz_button)
            togglePtz();
        else if(id == R.id.presets_button)
            showPresetsDialog();
        else if(id == R.id.photo_button)
            capturePhoto();
        else if(id == R.id.config_button)
            openConfig();
        else if(id == R.id.map_button)
            openMap();
        else if(id == R.id.switch_input_button)
            showInputSwitchDialog();
        else if(id == R.id.hi_res_button)
            toggleHiRes();
        else if(id == R.id.volume_button)
            toggleVolume();
        else if(id == R.id.adv_ptz)
            toggleAdvPtz();
        else if(id == R.id.ptz_mode_toggle_button)
            togglePtzMode(view);
        else if(id == R.id.archive_button)
            startArchive();
        else if(id == R.id.archive_bookmark_button)
            addArchiveBookmark();
    }
    
    private void toggleVolume() {
        // The toggle's checked state has already flipped on click, so it is the new audio state.
        viewerHost.setAudioPlaying(this.isVolumeOn());
    }
    
    public boolean onTouchInput(MotionEvent motionEvent) {
        // PTZ touches count only while telemetry is connected and inside the video area. The
        // method always returns false, so the caller never treats the event as consumed.
        if(this.viewerHost.getConnectionManager() != null) {
            if(this.viewerHost.getConnectionManager().isTelemetryConnected()) {
                if(!isInsideVideoRect(motionEvent.getRawX(), motionEvent.getRawY()))
                    return false;
                this.handlePtzTouch(motionEvent);
            }
        }
        return false;
    }
    
    private boolean isInsideVideoRect(float positionX, float positionY) {
        // Finds the largest centered 4:3 rectangle on screen. Example: 1280x720 gives 960 > 720,
        // so height 720 and width 960, left 160, right 1120. Portrait 720x1280 gives width 720 and
        // height 540, top 640-270 = 370, bottom 910.
        int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int scrHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        
        int innerWidth;
        int innerHeight;
        if(scrWidth * 3 / 4 > scrHeight) {
            innerHeight = scrHeight;
            innerWidth = scrHeight * 4 / 3;
        }
        else {
            innerHeight = scrWidth * 3 / 4;
            innerWidth = scrWidth;
        }
        
        int videoLeft = (scrWidth - innerWidth) / 2;
        int videoTop = (scrHeight / 2) - (innerHeight / 2);
        int videoRight = scrWidth - videoLeft;
        int videoBottom = (scrHeight / 2) + (innerHeight / 2);
        
        Rect videoRect = new Rect(videoLeft, videoTop, videoRight, videoBottom);
        return videoRect.contains((int)positionX, (int)positionY);
    }
    
    @Override
    public void onItemSelected(AdapterView adapter, android.view.View view, int position, long id) {}
    
    @Override
    public void onNothingSelected(AdapterView adapter) {}
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that uses this fragment as its cancel listener finishes the whole
        // host activity.
        getActivity().finish();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Preset numbers start at 1 while list positions start at 0, hence which+1. An input
        // choice maps through inputIds, and a failed switchInput shows an error toast; any other
        // dialog's clicks are ignored.
        if(dialog == this.presetDialog) {
            viewerHost.getServerLink().goToPreset(which + 1);
        }
        else if(dialog == this.inputDialog) {
            inputDialog.dismiss();
            
            if(!viewerHost.getConnectionManager().switchInput(((Integer)inputIds.get(which)).intValue())) {
                Toast.makeText(getActivity(), R.string.input_switch_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void onOpeningVideo() {
        // Clears the previous stream's position so snapshots and shares from the new stream start
        // with an unknown location.
        latitude = 0;
        longitude = 0;
        lastPositionTime = 0;
        Activity activity = getActivity();
        activity.runOnUiThread(new OpeningVideoTask(this));
    }
    
    public void onTimeUpdate(long serverTime) {
        // Time is shown only when the archive is available. updateTime also needs a time zone id; with
        // none set, nothing happens.
        if(viewerHost.getConnectionManager().isArchiveAvailable()) {
            this.updateTime(serverTime);
        }
    }
    
    public void updateTime(long serverTime) {
        if(timeZoneId != null) {
            // The zone is resolved again on each call from the stored id, then formatting is done
            // on the UI thread by ArchiveTimestampTask.
            TimeZone zone = TimeZones.getTimeZone(ViewerApplication.instance, timeZoneId);
            Activity activity = getActivity();
            activity.runOnUiThread(new ArchiveTimestampTask(this, zone, serverTime));
        }
    }
    
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
    
    public void showMessage(String message) {
        Activity activity = getActivity();
        activity.runOnUiThread(new ArchiveFootageTextTask(this, message));
    }
    
    public void onComponentInfo(ComponentInfo data) {
        Activity activity = getActivity();
        activity.runOnUiThread(new UpdateVersionFeatureTask(this));
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared the controls' visibility flips, so the menu key works as
        // a show/hide toggle; the menu itself is left unchanged.
        setOptionsVisible(!optionsVisible);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Make the overlay layout.
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.surface_view_overlay, container, false);
        return rl;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // resumed is set false here and true in onPause; no method shown reads it.
        resumed = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        resumed = true;
        // Dismisses the open dialogs, resets PTZ, hides the host controls, both status texts and
        // the archive controls. connStatusText and bwText must already be bound by
        // onActivityCreated.
        if(currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if(presetDialog != null) {
            presetDialog.dismiss();
            presetDialog = null;
        }
        if(this.inputDialog != null) {
            this.inputDialog.dismiss();
            this.inputDialog = null;
        }
        this.resetUi();
        viewerHost.hideControls();
        connStatusText.setVisibility(View.GONE);
        this.bwText.setVisibility(View.GONE);
        this.postCtrlVisibility(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The host activity must implement ViewerHost, or this cast throws ClassCastException.
        viewerHost = (ViewerHost)this.getActivity();
        
        leftButtons = (RelativeLayout)this.getView().findViewById(R.id.leftbuttons);
        rightButtons = (RelativeLayout)this.getView().findViewById(R.id.rightbuttons);
        
        // Resize the button layouts based on width
        int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int scrHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Uses the same 4:3 fit as isInsideVideoRect, so leftSize is the margin beside the video.
        // Example: 1280x720 gives inner width 960 and leftSize 160.
        int innerWidth = scrWidth * 3 / 4 > scrHeight ? scrHeight * 4 / 3 : scrWidth;
        
        int leftSize = (scrWidth - innerWidth) / 2;
        ViewGroup.LayoutParams lParams = leftButtons.getLayoutParams();
        
        // The columns are only ever widened, never shrunk. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so any positive margin replaces them.
        if(leftSize > lParams.width)
            lParams.width = leftSize;
        leftButtons.setLayoutParams(lParams);
        
        ViewGroup.LayoutParams rParams = rightButtons.getLayoutParams();
        if(leftSize > rParams.width)
            rParams.width = leftSize;
        rightButtons.setLayoutParams(rParams);
        
        // Set the click and touch listeners.
        this.getView().findViewById(R.id.ptz_button).setOnClickListener(this);
        // Every control button gets a touch listener for the red/white press tint. The mode toggle
        // gets only a click listener, and the photo button also gets a long-click listener for
        // sharing.
        this.getView().findViewById(R.id.ptz_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.ptz_mode_toggle_button).setOnClickListener(this);
        this.getView().findViewById(R.id.photo_button).setOnClickListener(this);
        this.getView().findViewById(R.id.photo_button).setOnLongClickListener(this);
        this.getView().findViewById(R.id.photo_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.presets_button).setOnClickListener(this);
        this.getView().findViewById(R.id.presets_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.config_button).setOnClickListener(this);
        this.getView().findViewById(R.id.config_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.map_button).setOnClickListener(this);
        this.getView().findViewById(R.id.map_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.switch_input_button).setOnClickListener(this);
        this.getView().findViewById(R.id.switch_input_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.adv_ptz).setOnClickListener(this);
        this.getView().findViewById(R.id.adv_ptz).setOnTouchListener(this);
        this.getView().findViewById(R.id.hi_res_button).setOnClickListener(this);
        this.getView().findViewById(R.id.hi_res_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.volume_button).setOnClickListener(this);
        this.getView().findViewById(R.id.volume_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.archive_button).setOnClickListener(this);
        this.getView().findViewById(R.id.archive_button).setOnTouchListener(this);
        this.getView().findViewById(R.id.archive_bookmark_button).setOnClickListener(this);
        this.getView().findViewById(R.id.archive_bookmark_button).setOnTouchListener(this);
        
        // Pan buttons, advanced PTZ, map and hi-res start hidden; later callbacks make them
        // visible.
        this.setPanButtonsVisible(false);
        this.setAdvPtzVisible(false);
        
        this.setMapButtonVisible(false);
        
        this.setHiResVisible(false);
        
        // Masking Views
        bwText = (TextView)this.getView().findViewById(R.id.bw_text);
        connStatusText = (TextView)this.getView().findViewById(R.id.conn_status_text);
        encryptedView = (ImageView)this.getView().findViewById(R.id.encrypted_view);
        this.frameHolder = new FrameHolder();
        // onDestroy() sets this buffer back to null.
        this.frameHolder.buff = new int[964 * 1000];
    }

    public void onStreamStarted() {
        Activity activity = getActivity();
        activity.runOnUiThread(new StreamStartedTask(this));
    }
    
    public void updatePosition(double latitude, double longitude, long lastPositionTime) {
        // The coordinates are stored whether or not positionUpdates is set; the flag only controls
        // the UI post.
        if (positionUpdates) {
            Activity activity = getActivity();
            activity.runOnUiThread(new FragmentActionTask(this));
        }
        
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastPositionTime = lastPositionTime;
    }

    public void showProgress(int resId) {
        Activity activity = getActivity();
        // Skipped quietly when the fragment is detached, unlike most posting methods here.
        if(activity != null) {
            activity.runOnUiThread(new ShowProgressTask(this, resId));
        }
    }

    protected void onConnectionRestored() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new DismissProgressTask(this));
        }
    }
    
    public void onArchivePlay() {
        // Without archive permission the decoder is unpaused and a notice is shown; otherwise the
        // archive controls appear with the playing message.
        if(!viewerHost.getConnectionManager().isArchiveAvailable()) {
            viewerHost.getConnectionManager().getDecoder().paused = false;
            Activity activity = getActivity();
            activity.runOnUiThread(new ShowNoArchivePermissionTask(this));
        }
        else {
            postCtrlVisibility(true);
            showMessage(getString(R.string.archive_state_playing));
        }
    }

    public void onArchiveStop() {
        // Sets the decoder's paused flag directly, before the PTZ state refresh is posted.
        viewerHost.getConnectionManager().getDecoder().paused = true;
        Activity activity = getActivity();
        activity.runOnUiThread(new RefreshPtzStateTask(this));
    }

    public void updateVideoView() {
    }

    public void onVideoOpenFailed() {
        Activity activity = getActivity();
        activity.runOnUiThread(new VideoOpenFailedTask(this));
    }

    void onConnectionLost() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new ShowDialogTask(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    public void hideStatusViews() {
        connStatusText.setVisibility(View.GONE);
        bwText.setVisibility(View.GONE);
    }
    
    public void onPtzConnected() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzConnectedTask(this));
    }
    
    public void onPtzInUse() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzInUseTask(this));
    }
    
    public void onPtzKicked() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzKickedTask(this));
    }
    
    public void onPtzLost() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzLostTask(this));
    }
    
    public void onPtzOpenFailed() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzOpenFailedTask(this));
    }
    
    public void onVideoReady() {
        Activity activity = getActivity();
        activity.runOnUiThread(new VideoReadyTask(this));
    }
    
    public void hidePtzButton() {
        Activity activity = getActivity();
        activity.runOnUiThread(new ResetFragmentTask(this));
    }

    public void onDeviceTooSlow() {
        // Acts only while not hidden and with no dialog showing. setHidden(true) also posts
        // DecodeTooSlowTask, so two tasks may be posted, and later calls do nothing until
        // disableControls clears hidden.
        if(!hidden && (currentDialog == null || !currentDialog.isShowing())) {
            if(!pendingUpdate) {
                Activity activity = getActivity();
                activity.runOnUiThread(new DeviceTooSlowTask(this));
            }
            setHidden(true);
        }
    }

    public void onVideoNotAvailable() {
        Activity activity = getActivity();
        activity.runOnUiThread(new VideoNotAvailableTask(this));
    }
    
    public void onVideoLost() {
        Activity activity = getActivity();
        activity.runOnUiThread(new VideoLostTask(this));
        stopAllPtz();
    }

    public void onRepairingVideo() {
        Activity activity = getActivity();
        activity.runOnUiThread(new RepairingVideoTask(this));
    }
    
    public void onStalled() {
        Activity activity = getActivity();
        activity.runOnUiThread(new StalledTask(this));
    }
    
    public void disableControls() {
        // setHidden(false) posts nothing, so the buttons below are hidden directly here.
        setHidden(false);
        // Clearing hidden and pendingUpdate lets onDeviceTooSlow post again.
        pendingUpdate = false;
        setMapButtonVisible(false);
        setPhotoButtonVisible(false);
        setHiResVisible(false);
        setSwitchInputVisible(false);
        setPtzButtonVisible(false);
        setVolumeButtonVisible(false);
        postCtrlVisibility(false);
    }
    
    public void hideButtonGroups() {
        setButtonGroupsVisible(false);
    }
    
    protected void setCurrentDialog(AlertDialog setTpDialog) {
        // Stored so onPause, showErrorDialog and onDeviceTooSlow can see the dialog, and so
        // onPause can dismiss it.
        this.currentDialog = setTpDialog;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 902 || resultCode == 903 || resultCode == TVIViewerActivity.requestCodeSecond) {
            viewerHost.handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void setAdvPtzHighlighted(final boolean show) {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzHighlightTask(this, show));
    }
    
    public void setHiResEnabled(boolean show) {
        Activity activity = getActivity();
        activity.runOnUiThread(new HiResButtonEnableTask(this, show));
    }
    
    public void setArchiveActive(boolean busy) {
        Activity activity = getActivity();
        activity.runOnUiThread(new ArchiveButtonColorTask(this, busy));
    }
    
    public void setPendingValue(int value) {
        if(!hidden) {
            // The value is dropped while hidden; while busy it is only stored, with no display
            // update.
            this.pendingValue = value;
            if(!busy) {
                Activity activity = getActivity();
                activity.runOnUiThread(new BitrateDisplayTask(this));
            }
        }
    }
    
    public void setOptionsVisible(boolean show) {
        this.optionsVisible = show;
        Activity activity = getActivity();
        // Skipped when the fragment is detached, so the flag can change without a UI update.
        if(activity != null) {
            activity.runOnUiThread(new ControlsVisibilityTask(this));
        }
    }
    
    public void setHidden(boolean hide) {
        // Only hiding posts a task; clearing the flag leaves the UI as it is.
        this.hidden = hide;
        if(this.hidden) {
            Activity activity = getActivity();
            activity.runOnUiThread(new DecodeTooSlowTask(this));
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the frame buffer allocated in onActivityCreated() and clears the BitmapLoadTask cache.
        this.frameHolder.buff = null;
        BitmapLoadTask.clearCache();
    }
    
    public void setPanButtonsVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.pan_left_fast_button).setVisibility(vis);
        this.getView().findViewById(R.id.pan_left_slow_button).setVisibility(vis);
        
        this.getView().findViewById(R.id.pan_down_fast_button).setVisibility(vis);
        this.getView().findViewById(R.id.pan_down_slow_button).setVisibility(vis);
        
        this.getView().findViewById(R.id.pan_right_fast_button).setVisibility(vis);
        this.getView().findViewById(R.id.pan_right_slow_button).setVisibility(vis);
        
        this.getView().findViewById(R.id.pan_up_fast_button).setVisibility(vis);
        this.getView().findViewById(R.id.pan_up_slow_button).setVisibility(vis);
    }
    
    public boolean isPanButtonsVisible() {
        // The left-fast button stands in for all eight pan buttons, which setPanButtonsVisible
        // always sets together.
        return this.getView().findViewById(R.id.pan_left_fast_button).getVisibility() == View.VISIBLE;
    }
    
    void showErrorDialog(final int string_id) {
        // The old dialog is dismissed on the calling thread; the new error dialog is built on the
        // UI thread.
        if(currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new ShowErrorDialogTask(this, string_id));
        }
    }
    
    final void setAdvancedPtzVisible(boolean visible) {
        // The more-PTZ toggle follows its panel; the toggle and Presets stay while PTZ is on.
        ((ToggleButton)getView().findViewById(R.id.adv_ptz)).setChecked(visible);
    }
    
    final void setAdvPtzVisible(boolean visible) {
        // Adv-PTZ and Presets appear together, and the PTZ button turns green while they show and
        // white when they hide.
        final int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.adv_ptz).setVisibility(vis);
        this.getView().findViewById(R.id.presets_button).setVisibility(vis);
        
        if(visible) {
            tintBackground(this.getView().findViewById(R.id.ptz_button), Color.GREEN);
        }
        else {
            tintBackground(this.getView().findViewById(R.id.ptz_button), Color.WHITE);
        }
    }
    
    public boolean isPtzAllowed() {
        return ptzAllowed;
    }
    
    public boolean isPtzEnabled() {
        return ptzEnabled;
    }
    
    public void resetUi() {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzForceCloseTask(this));
    }
    
    static void tintBackground(View v, int color) {
        // mutate() gives this view its own drawable state, so the filter does not tint other views
        // that share the same background resource. MULTIPLY with white leaves the original colors
        // unchanged.
        v.getBackground().mutate();
        v.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // postInvalidate schedules a redraw so the new filter becomes visible.
        v.postInvalidate();
    }
    
    public void setHiResActive(boolean visible) {
        Activity activity = getActivity();
        activity.runOnUiThread(new HiResButtonColorTask(this, visible));
    }
    
    public boolean isVolumeOn() {
        return ((ToggleButton)(getView().findViewById(R.id.volume_button))).isChecked();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Turns red on press and back to white on release. It returns false, so click and
        // long-click handling still run.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            tintBackground(view, Color.RED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            tintBackground(view, Color.WHITE);
        }
        return false;
    }
    
    public void setVolumeButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.volume_button).setVisibility(vis);
    }
    
    final void setPhotoButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.photo_button).setVisibility(vis);
    }
    
    public void setArchiveButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.archive_button).setVisibility(vis);
    }
    
    final void setPtzButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.ptz_button).setVisibility(vis);
    }
    
    final void setConfigButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.config_button).setVisibility(vis);
    }
    
    final void setMapButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.map_button).setVisibility(vis);
    }
    
    final void setSwitchInputVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.switch_input_button).setVisibility(vis);
    }
    
    final void setHiResVisible(boolean visible) {
        // Below API level 8 the hi-res button is always hidden, whatever is requested.
        if(Build.VERSION.SDK_INT < 8) {
            visible = false;
        }
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        this.getView().findViewById(R.id.hi_res_button).setVisibility(vis);
    }
    
    public void setPtzAllowed(boolean allowed) {
        this.ptzAllowed = allowed;
        Activity activity = getActivity();
        activity.runOnUiThread(new UpdateStateTask(this));
    }
    
    public void setVptzMode(final boolean vptz) {
        Activity activity = getActivity();
        activity.runOnUiThread(new SwitchInputVisibilityTask(this, vptz));
    }
    
    public void setMapVisible(final boolean visible) {
        Activity activity = getActivity();
        activity.runOnUiThread(new MapButtonVisibilityTask(this, visible));
    }
    
    public void showPresetResult(final boolean visible) {
        Activity activity = getActivity();
        activity.runOnUiThread(new PtzPresetResultTask(this, visible));
    }
    
    public void setConfigVisible(boolean visible) {
        Activity activity = getActivity();
        activity.runOnUiThread(new ConfigButtonVisibilityTask(this, visible));
    }
    
    public void setPositionUpdates(boolean visible) {
        this.positionUpdates = visible;
        // Turning updates off also hides the map button, since the argument is false there;
        // turning them on does not show it.
        if (!this.positionUpdates) {
            Activity activity = getActivity();
            activity.runOnUiThread(new MapButtonVisibilityTask(this, visible));
        }
    }
    
    public void setPtzEnabled(boolean enabled) {
        this.ptzEnabled = enabled;
        Activity activity = getActivity();
        activity.runOnUiThread(new RefreshStateTask(this));
    }
    
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    protected void showStatusText(final int state) {
        getActivity();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // `state` is a string resource id, passed to setText(int).
                connStatusText.setText(state);
                connStatusText.setVisibility(View.VISIBLE);
            }
        });
    }

}
