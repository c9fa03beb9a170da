/*
 * Opens the cancelable, indeterminate getting-settings progress dialog on the UI thread, storing
 * it where ShowCurrentSettingRunnable later dismisses it.
 */
package com.fennoza.viewerbase;

import android.app.ProgressDialog;

class ShowLoadingRunnable implements Runnable {

	final DeepSleepConfigFragment fragment;

	ShowLoadingRunnable(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
		}
	
	@Override
	public void run() {
		fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", 
				fragment.getResources().getText(StringIds.getting_settings),
				true, true);		
	}
}
