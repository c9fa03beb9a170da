package com.fennoza.viewerbase;

class AddOverlaysTask implements Runnable {
	final EncoderMapView map;

	 AddOverlaysTask(EncoderMapView m) {
		map = m;
	}

	@Override
	public void run() {
	    // Overlays added later are drawn on top of earlier ones, so the
	    // sensors are drawn above the encoder locations.
	    ConfigHolder.mapView.getOverlays().add(map.encoderOverlay);
	    ConfigHolder.mapView.getOverlays().add(map.sensorOverlay);
	}
}
