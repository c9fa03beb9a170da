package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.xml.commands.SetEncoderSettings;
import com.fennoza.protocol.xml.data.DeepSleep;

/*
 * This is a simple GUI that allows an user to specify an encoder to sleep for
 * a specific amount of time in days, hours, and mins.
 */
public class DeepSleepConfigFragment extends android.support.v4.app.DialogFragment {
	
	private Activity activity = null;
	private SettingsSender controller = null;
	private EncoderSettingData encoderSettings = null;
	
	ProgressDialog progressDialog = null;
	AlertDialog errorDialog = null;
	
	//payload read from the fragment arguments
	private String streamName = null;

	//lock, to prevent displaying the dialog before the activity is ready
	Object lock = new Object();
	/**
	 * Set by showLoading when no activity is available yet. It is read and cleared under lock in
	 * onActivityCreated(), and also cleared once settings are shown.
	 */
	boolean loadPending = false;
	
	/**
	 * Does nothing when no controller has been set.
	 */
	final void cancelEditing() {
		if (controller != null)
			controller.cancelEdit();
	}
	
	/*
	 * When the apply button is clicked, this method is called to
	 * write the selected time to the settings.
	 */
	final void applySettings() {
		
		// The progress dialog stays open until onApplyComplete dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "", getResources().getText(StringIds.applying_config),
				true, true);
		
		DeepSleep sleepSetting = new DeepSleep();
		
		//should the encoder deep sleep?
		RadioButton sleep = (RadioButton) getView().findViewById(ViewerViewIds.radioEnableAlways);
		if (sleep.isChecked()) {
			// Long.MAX_VALUE marks "only wake on alarms". ShowCurrentSettingRunnable maps it back
			// to the same radio button.
			sleepSetting.setTime(Long.MAX_VALUE);
		}
		else {
			sleep = (RadioButton) getView().findViewById(ViewerViewIds.radioEnable);
			if (sleep.isChecked()) {
				Spinner sDays = (Spinner) getView().findViewById(ViewerViewIds.spinnerDays);
				Spinner sHours = (Spinner) getView().findViewById(ViewerViewIds.spinnerHours);
				Spinner sMins = (Spinner) getView().findViewById(ViewerViewIds.spinnerMins);
	
				// Spinner positions equal the values, because each list in onActivityCreated() starts at 0 and
				// steps by 1.
				int numDays = sDays.getSelectedItemPosition();
				int numHours = sHours.getSelectedItemPosition();
				int numMins = sMins.getSelectedItemPosition();
				
				// If all three are zero, or the disable option is checked, the DeepSleep is sent
				// without a time set.
				if ((numDays > 0) || (numHours > 0) || (numMins > 0)) {
					long millis = System.currentTimeMillis();
					int totalHours = (numDays * 24) + numHours;
					int totalMins = (totalHours * 60) + numMins;
					// The stored time is absolute: now plus the offset. The 60L keeps the sum in
					// long, since the maximum of 28 days 23 hours 59 mins is 41,759 mins, or
					// 2,505,540,000 ms, which is past int range. For example, 1 day 2 hours 5 mins
					// gives 1,565 mins, which is 93,900,000 ms after now.
					millis  = millis + (totalMins * 60L * 1000);
					sleepSetting.setTime(millis);
				} 		
			}
		}
			
		EncoderSettingData settings = new EncoderSettingData();
		settings.addData(sleepSetting);
		
		SetEncoderSettings command = new SetEncoderSettings();
		command.setEncoderName(streamName);
		command.setUpdateType(SetEncoderSettings.UpdateType
			.CLEAR_TYPES);
		command.setSettings(settings);
		
		if (controller != null)
			controller.sendSettings(command);
	}
	
	/**
	 * The stream name travels in the arguments bundle under "stream_name" and is read back in onActivityCreated().
	 */
	public static DeepSleepConfigFragment newInstance(String streamName) {
		DeepSleepConfigFragment frag = new DeepSleepConfigFragment();
		Bundle payload = new Bundle();
		payload.putString("stream_name", streamName);
		frag.setArguments(payload);
		return frag;
	}
	
	/**
	 * Turns all three duration spinners on or off together.
	 */
	void setSpinnersEnabled(boolean isEnabled) {
		Spinner sDays = (Spinner) getView().findViewById(ViewerViewIds.spinnerDays);
		Spinner sHours = (Spinner) getView().findViewById(ViewerViewIds.spinnerHours);
		Spinner sMins = (Spinner) getView().findViewById(ViewerViewIds.spinnerMins);
		sDays.setEnabled(isEnabled);
		sHours.setEnabled(isEnabled);
		sMins.setEnabled(isEnabled);
	}
	
	/**
	 * May run before an activity exists. In that case the request is remembered in loadPending,
	 * and onActivityCreated() shows the dialog later.
	 */
	public void showLoading() {
		//the activity may not exist yet

		//wait for the settings to be received
		if (getActivity() != null) {
			Runnable task = new ShowLoadingRunnable(this);
			getActivity().runOnUiThread(task);
		} else {
			//remember the request until the activity is set up
			synchronized (lock) {
				loadPending = true;
			} 
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		ScrollView layout = (ScrollView) inflater.inflate(
				ViewerLayoutIds.configure_deep_sleep, container, false);
		return layout;
	}
	
	/**
	 * Null settings are stored but change nothing on screen. A missing DeepSleep entry is shown as
	 * sleep disabled, and nothing is shown while getActivity() is null.
	 */
	public void onSettingsReceived(EncoderSettingData settings) {
		this.encoderSettings = settings;

		if (encoderSettings != null) {
			DeepSleep sleepSettings = (DeepSleep) 
				encoderSettings.loadData("DeepSleep");
			
			//show the current settings on the GUI
			if (getActivity() != null) {
				Runnable task = new ShowCurrentSettingRunnable(this, sleepSettings);
				getActivity().runOnUiThread(task);
			}
		} 
	}
	
	/**
	 * A null sender is ignored, so any earlier controller is kept.
	 */
	public void setController(SettingsSender sender) {
		if (sender != null)
			this.controller = sender;
	}
	
	/*
	 * Populates the various views with information of the selected
	 * encoder, builds the drop-down lists for the various spinner 
	 * controls, and initializes all button listeners.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		streamName = getArguments().getString("stream_name");
		
		getDialog().setTitle(StringIds.configure_deep_sleep);
		getDialog().setCanceledOnTouchOutside(false);
		
		activity = getActivity();

		//check if the loading dialog was requested before
		//the activity was completely set up
		synchronized (lock) {
			// Shows the loading dialog that showLoading requested before getActivity() was available.
			if (loadPending) {
				progressDialog = ProgressDialog.show(activity, "", getResources().getText(StringIds.getting_settings),
						true, true);
				loadPending = false;
			}
		}	
		
		TextView encoderInfo = (TextView) getView().findViewById(ViewerViewIds.encoder_info);
		encoderInfo.setText("Encoder: " + streamName);
		
		Spinner spinnerDays = (Spinner) getView().findViewById(ViewerViewIds.spinnerDays);
		ArrayAdapter<String> adapterDays = new ArrayAdapter<String>(activity, 
        		android.R.layout.simple_spinner_item);
		adapterDays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The lists hold 0 to 28 days, 0 to 23 hours and 0 to 59 mins. ShowCurrentSettingRunnable
		// clamps longer day counts to the last entry.
		for (int i = 0; i <= 28; i++) { 
			// Only 1 takes the singular: "1 Day", but "0 Days".
			String plural = (i == 1) ? "" : "s";
			adapterDays.add("" + i + " Day" + plural);
		}
		spinnerDays.setAdapter(adapterDays);
		

		Spinner spinnerHours = (Spinner) getView().findViewById(ViewerViewIds.spinnerHours);
		ArrayAdapter<String> adapterHours = new ArrayAdapter<String>(activity, 
        		android.R.layout.simple_spinner_item);
		adapterHours.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 23; i++) { 
			String plural = (i == 1) ? "" : "s";
			adapterHours.add("" + i + " Hour" + plural);
		}
		spinnerHours.setAdapter(adapterHours);
		

		Spinner spinnerMins = (Spinner) getView().findViewById(ViewerViewIds.spinnerMins);
		ArrayAdapter<String> adapterMins = new ArrayAdapter<String>(activity, 
        		android.R.layout.simple_spinner_item);
		adapterMins.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 59; i++) { 
			String plural = (i == 1) ? "" : "s";
			adapterMins.add("" + i + " Min" + plural);
		}
		spinnerMins.setAdapter(adapterMins);
		
		// The spinners start disabled. Only the radioEnable button or a received timed setting
		// enables them.
		setSpinnersEnabled(false);
		
		RadioButton enableRadio = (RadioButton) getView().findViewById(
				ViewerViewIds.radioDisable);
		enableRadio.setOnClickListener(new DisableSpinnersListener(this));
		
		RadioButton wakeRadio = (RadioButton) getView().findViewById(
				ViewerViewIds.radioEnableAlways);
		wakeRadio.setOnClickListener(new AlwaysSleepListener(this));
		
		enableRadio = (RadioButton) getView().findViewById(
				ViewerViewIds.radioEnable);
		enableRadio.setOnClickListener(new EnableSpinnersListener(this));
		
		Button apply = (Button) getView().findViewById(ViewerViewIds.buttonApply);
		apply.setOnClickListener(new ApplyClickListener(this));
		
		Button cancel = (Button) getView().findViewById(ViewerViewIds.buttonCancel);
		cancel.setOnClickListener(new CancelClickListener2(this));
	}
	
	
	/**
	 * The apply progress dialog is dismissed either way, and only a failure shows a dialog.
	 */
	public void onApplyComplete(boolean isOk) {
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (!isOk) {
			Runnable failedTask = new ShowFailureRunnable(this);
			getActivity().runOnUiThread(failedTask);
		}
	}

}
