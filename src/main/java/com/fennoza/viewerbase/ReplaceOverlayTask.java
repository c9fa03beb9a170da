/*
 * Puts the detection-range overlay under key at position index of the shared map's overlays,
 * replacing the existing entry.
 */
package com.fennoza.viewerbase;

/**
 * Runnable for replacing an overlay.
 * @see EncoderMapView
 *
 */
class ReplaceOverlayTask implements Runnable{
	
	final EncoderMapView top;
	final int index;
	final String key;
	
	ReplaceOverlayTask(EncoderMapView t, int i, String k) {
		top = t;
		index = i;
		key = k;
	}
	
	public void run() {
		ConfigHolder.mapView.getOverlays().set(index, top.detectionRanges.get(key));
	}

}
