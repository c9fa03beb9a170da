/*
 * Appends the detection-range overlay stored under key to the shared map view's overlay list when
 * run.
 */
package com.fennoza.viewerbase;

class AddOverlayTask implements Runnable{
	
	final EncoderMapView top;
	final String key;
	
	AddOverlayTask(EncoderMapView t, String k) {
		top = t;
		key = k;
	}
	
	public void run() {
		ConfigHolder.mapView.getOverlays().add(top.detectionRanges.get(key));
	}

}
