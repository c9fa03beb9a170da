/*
 * Forwards a cancel click to the fragment's cancelEditing(), which passes it on to the
 * SettingsSender if one is set.
 */
package com.fennoza.viewerbase;

import android.view.View;

class CancelClickListener2 implements android.view.View.OnClickListener {
	
	final DeepSleepConfigFragment fragment;
	
	CancelClickListener2(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.cancelEditing();
	}
}
