/*
 * Keeps the activity it was made for and a flag that attach() sets; nothing here ever clears that
 * flag.
 */
package com.fennoza.viewerbase;

import android.app.Activity;

/**
 * Written from its only caller, ViewerActivity.onCreate, which creates it for the activity and
 * calls attach(). Nothing reads anything back from it.
 */
class LifecycleHelper {
	final Activity activity;
	boolean attached = false;

	LifecycleHelper(Activity activity) {
		this.activity = activity;
	}

	void attach() {
		attached = true;
	}
}
