/*
 * Shows a received DeepSleep wake time on the dialog, choosing a radio button and spinner
 * positions from the time left until then. onSettingsReceived() posts it to the UI thread,
 * possibly with a null entry. Every branch clears the radio group before checking one button, and
 * only the timed branch leaves the spinners enabled. Afterwards it closes any open loading dialog.
 */
package com.fennoza.viewerbase;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoza.protocol.xml.data.DeepSleep;

class ShowCurrentSettingRunnable implements Runnable {

	final DeepSleepConfigFragment fragment;
	final DeepSleep sleep;
	
	ShowCurrentSettingRunnable(DeepSleepConfigFragment fragment, DeepSleep sleep) {
		this.fragment = fragment;
		this.sleep = sleep;
	}
	
	@Override
	public void run() {
		long currentMillis = System.currentTimeMillis();
		// A null entry keeps 0 here, which the first branch shows as sleep disabled.
		long sleepUntilMillis = 0;
		if (sleep != null)
			sleepUntilMillis = sleep.getTime();
		
		TextView sleepInfo = (TextView) fragment.getView().findViewById(
				ViewerViewIds.sleep_info);
				
		// Wake times at most one second ahead count as past; for example, 800 ms left shows Sleep
		// Disabled.
		if ((sleepUntilMillis == 0) || (sleepUntilMillis <= (currentMillis + 1000))) {
			sleepInfo.setText(
				"Current Setting: Sleep Disabled");
			RadioGroup sleepGroup = (RadioGroup) fragment.getView().findViewById(
					ViewerViewIds.radioGroupSleep);
			sleepGroup.clearCheck();
			RadioButton enableRadio = (RadioButton) fragment.getView().findViewById(
					ViewerViewIds.radioDisable);
			enableRadio.setChecked(true);
			fragment.setSpinnersEnabled(false);
		} 
		else if (sleepUntilMillis <= (currentMillis + 60000)) {
			// Under a minute left shows whole seconds with Disable checked; for example, 45 500 ms
			// left reads 45 secs.
			sleepInfo.setText(
					"Current Setting: Sleeping for " 
					+ ((sleepUntilMillis - currentMillis)/1000) + " secs");
			RadioGroup sleepGroup = (RadioGroup) fragment.getView().findViewById(
					ViewerViewIds.radioGroupSleep);
			sleepGroup.clearCheck();
			RadioButton enableRadio = (RadioButton) fragment.getView().findViewById(
					ViewerViewIds.radioDisable);
			enableRadio.setChecked(true);
			fragment.setSpinnersEnabled(false);
		} 
		else if (sleepUntilMillis == Long.MAX_VALUE) {
			// Long.MAX_VALUE, which applySettings() stores for the always option, lies far more
			// than a minute ahead, so it gets past both earlier tests and reaches this one.
			sleepInfo.setText("Current Setting: Only wake on alarms");
			RadioGroup sleepGroup = (RadioGroup) fragment.getView().findViewById(
					ViewerViewIds.radioGroupSleep);
			sleepGroup.clearCheck();
			RadioButton enableRadio = (RadioButton) fragment.getView().findViewById(
					ViewerViewIds.radioEnableAlways);
			enableRadio.setChecked(true);
			fragment.setSpinnersEnabled(false);
		} 
		else {
			long oneAlertMillis = sleepUntilMillis - currentMillis;
			// Splits the time left by truncating division; for example, 93 784 000 ms gives 1 day,
			// 2 hours and 3 mins, dropping the 4 leftover seconds.
			int days = (int) (oneAlertMillis / (86400 * 1000));
			// The long literal keeps days times a day's millis in long arithmetic instead of int.
			oneAlertMillis = oneAlertMillis - (86400L * 1000 * days);
			int hours = (int) (oneAlertMillis / (3600 * 1000));
			oneAlertMillis = oneAlertMillis - (3600 * 1000 * hours);
			int mins = (int) (oneAlertMillis / (60 * 1000));
		
			sleepInfo.setText("Current Setting: Sleeping for " + days + " days, " 
					+ hours + " hours, " + mins  + " mins");
			
			Spinner spinnerDays = (Spinner) fragment.getView().findViewById(
					ViewerViewIds.spinnerDays);
			// Days past the last list entry clamp to it; hours and minutes stay below 24 and 60
			// after the subtractions, so they need no clamp.
			spinnerDays.setSelection((days >= spinnerDays.getCount()) ? spinnerDays.getCount() - 1 
					: days);
			Spinner spinnerHours = (Spinner) fragment.getView().findViewById(
					ViewerViewIds.spinnerHours);
			spinnerHours.setSelection(hours);
			Spinner spinnerMins = (Spinner) fragment.getView().findViewById(
					ViewerViewIds.spinnerMins);
			spinnerMins.setSelection(mins);
		
			RadioGroup sleepGroup = (RadioGroup) fragment.getView().findViewById(
					ViewerViewIds.radioGroupSleep);
			sleepGroup.clearCheck();
			RadioButton enableRadio = (RadioButton) fragment.getView().findViewById(
					ViewerViewIds.radioEnable);
			enableRadio.setChecked(true);
			fragment.setSpinnersEnabled(true);
		}
		
		fragment.getView().invalidate();
		
		// Clearing loadPending too keeps onActivityCreated() from reopening the loading dialog after the settings
		// were shown.
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
			synchronized(fragment.lock) {
				fragment.loadPending = false;
			}
		}
	}
}
