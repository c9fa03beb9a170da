/*
 * Stores the detection-range overlay under key at position index of the shared map's overlay list,
 * replacing what was there.
 */
package com.fennoza.viewerbase;

/**
 * Runnable for setting an overlay.
 * 
 * @see EncoderMapView
 *
 */
class SetOverlayTask implements Runnable {
	
	final EncoderMapView top;
	final int index;
	final String key;
	
	SetOverlayTask(EncoderMapView t, int i, String k) {
		top = t;
		index = i;
		key = k;
	}
	
	public void run() {
		ConfigHolder.mapView.getOverlays().set(index, top.detectionRanges.get(key));
	}

}
