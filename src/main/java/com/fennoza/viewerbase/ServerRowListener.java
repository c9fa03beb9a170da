/*
 * Click handler for a row in AdvancedPtzFragment. When a listener is set, it sends firstItem and
 * then secondItem, both tagged with the row's position; with no listener the click does nothing.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ServerRowListener implements View.OnClickListener {

	final AdvancedPtzFragment owner;
	final PtzCommand firstItem;
	final int position;
	final PtzCommand secondItem;

	ServerRowListener(AdvancedPtzFragment owner,
			PtzCommand firstItem, int position, PtzCommand secondItem) {
		this.owner = owner;
		this.firstItem = firstItem;
		this.position = position;
		this.secondItem = secondItem;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onCommand(firstItem, position);
			owner.listener.onCommand(secondItem, position);
		}

	}

}
