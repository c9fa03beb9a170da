/*
 * Makes the duration spinners editable when the timed-sleep radio button is clicked, so
 * applySettings() can read their positions.
 */
package com.fennoza.viewerbase;

import android.view.View;

class EnableSpinnersListener implements android.view.View.OnClickListener {
	
	final DeepSleepConfigFragment fragment;

	EnableSpinnersListener(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setSpinnersEnabled(true);
	}
}
