/*
 * Turns a long press on a PTZ command row into an onCommand callback, passing the entry and its
 * list position.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	final AdvancedPtzFragment owner;
	final PtzCommand entry;
	final int position;
	
	ItemLongClickListener(AdvancedPtzFragment owner, PtzCommand entry, int position) {
		this.owner = owner;
		this.entry = entry;
		this.position = position;
	}
	
	public boolean onLongClick(View view) {
		if (owner.listener != null) {
			owner.listener.onCommand(entry, position);
		}
		// Returning false reports the long press as not consumed.
		return false;
	}
	
}
