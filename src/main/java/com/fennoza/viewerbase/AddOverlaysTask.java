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
	    ConfigHolder.settings.getOverlays().add(map.encoderOverlay);
	    ConfigHolder.settings.getOverlays().add(map.sensorOverlay);
	}
}
