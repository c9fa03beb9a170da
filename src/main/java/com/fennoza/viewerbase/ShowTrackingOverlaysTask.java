/*
 * Rebuilds the overlay list with the trail first, so past positions draw beneath the encoder and
 * sensor markers, then restores the detection circles.
 */
package com.fennoza.viewerbase;

class ShowTrackingOverlaysTask implements Runnable {
	final EncoderMapView map;

	ShowTrackingOverlaysTask(EncoderMapView m) {
		map = m;
    }

    @Override
    public void run() {
    	ConfigHolder.mapView.getOverlays().clear();
    	ConfigHolder.mapView.getOverlays().add(map.prevEncoderOverlay);
    	ConfigHolder.mapView.getOverlays().add(map.encoderOverlay);
    	ConfigHolder.mapView.getOverlays().add(map.sensorOverlay);
		map.refreshOverlays();
    	ConfigHolder.mapView.invalidate();
	}
}
