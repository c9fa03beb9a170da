/*
 * Stops the alarm icon's spinner animation, clears the controller's updatePending flag and hides
 * the icon, undoing SpinnerShowTask.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

class SpinnerHideTask implements Runnable {
	final StreamListFragment controller;
	SpinnerHideTask(StreamListFragment controller) { 
		this.controller = controller;
	}
	
	public void run() {
		// The icon's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable icon = (AnimationDrawable) controller.alarmIcon.getBackground();
		icon.stop();
		
		controller.updatePending = false;
		controller.alarmIcon.setImageResource(ViewerDrawableIds.ugs);
		controller.alarmIcon.setVisibility(View.INVISIBLE);
	}
}
