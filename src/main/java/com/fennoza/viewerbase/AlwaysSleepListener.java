/*
 * Greys out the duration spinners when the always-sleep radio button is clicked, since
 * applySettings() then ignores them.
 */
package com.fennoza.viewerbase;

import android.view.View;

class AlwaysSleepListener implements android.view.View.OnClickListener {
	
	final DeepSleepConfigFragment fragment;

	AlwaysSleepListener(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setSpinnersEnabled(false);
	}
}
