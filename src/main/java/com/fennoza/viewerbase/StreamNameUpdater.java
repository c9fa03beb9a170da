/*
 * Sets the stream list title and rebuilds the list from the fragment's pending stream fields,
 * keeping the scroll position.
 */
package com.fennoza.viewerbase;

import android.view.View;

class StreamNameUpdater implements Runnable {
	final StreamListFragment controller;
	final String text;
	
	StreamNameUpdater(StreamListFragment controller, String text) {
		this.controller = controller;
		this.text = text;
	}
	
	public void run() {
		// Does nothing once the fragment is being removed, is detached, or has no inflated view,
		// because the list and title views cannot be used then.
		if (controller.isRemoving() || controller.getActivity() == null
				|| !controller.viewInflated) {
			return;
		}
		controller.titleView.setText(text);
		// The first visible index and the top child's pixel offset are saved before the rebuild
		// and restored after it, so the list does not jump.
		int index = controller.getListView().getFirstVisiblePosition();
		int y = 0;
		View v = controller.getListView().getChildAt(0);
		if (v != null)
			y = v.getTop();
		controller.rebuildList(controller.pendingConnectedStreams,
				controller.pendingOtherStreams, controller.matchingStreams);
		if (controller.adapter.getCount() >= index)
			controller.getListView().setSelectionFromTop(index, y);
		controller.adapter.notifyDataSetChanged();
	}
}
