/*
 * Shows the alarm icon as a running spinner and sets updatePending; SpinnerHideTask undoes both.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

class SpinnerShowTask implements Runnable {
	final StreamListFragment controller;
	SpinnerShowTask(StreamListFragment controller) { 
		this.controller = controller;
	}
	public void run() {
		controller.alarmIcon.setVisibility(View.VISIBLE);
		// Clearing the foreground image leaves the animated background visible.
		controller.alarmIcon.setImageDrawable(null);
		
		AnimationDrawable icon = (AnimationDrawable) controller.alarmIcon.getBackground();
		// Start, stop, start makes the animation run from a restart even if it was already
		// running.
		icon.start();
		icon.stop();
		icon.start();
		
		controller.updatePending = true;
	}
}
