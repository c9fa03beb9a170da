/*
 * Runs the fragment's applySettings() on an apply click, which opens a progress dialog and sends
 * the sleep command.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ApplyClickListener implements android.view.View.OnClickListener {
	
	final DeepSleepConfigFragment fragment;
	
	ApplyClickListener(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.applySettings();
	}
}
