package com.fennoza.viewerbase;

import android.view.View;

/**
 * For a DeepSleep Controller/View. If this listener is invoked, the user
 * has chosen to disable the sleep. Therefore the spinner
 * controls will be disabled.
 */
class DisableSpinnersListener implements android.view.View.OnClickListener {
	
	/**
	 * Attached to radioDisable in onActivityCreated(). Spinner values are kept, only greyed out.
	 */
	final DeepSleepConfigFragment fragment;

	DisableSpinnersListener(DeepSleepConfigFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setSpinnersEnabled(false);
	}
}
