/*
 * Forwards every click on the view it is attached to into refreshAlarmState of the owning stream
 * list fragment.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {
	final StreamListFragment controller;
	ControlsClickListener(StreamListFragment controller) { 
		this.controller = controller;
	}
	public void onClick(View v) {
		this.controller.refreshAlarmState();
	}
}
