/*
 * Rebuilds the overlay list without the trail, then re-adds the stored detection circles above the
 * encoder and sensor overlays.
 */
package com.fennoza.viewerbase;

class ResetOverlaysTask implements Runnable {
	final EncoderMapView map;

	ResetOverlaysTask(EncoderMapView m) {
		map = m;
    }

    @Override
    public void run() {
    	ConfigHolder.mapView.getOverlays().clear();
    	ConfigHolder.mapView.getOverlays().add(map.encoderOverlay);
    	ConfigHolder.mapView.getOverlays().add(map.sensorOverlay);
		map.refreshOverlays();
    	ConfigHolder.mapView.invalidate();
	}
}
