/*
 * Empties the encoder and sensor items and the stored detection circles. It then rebuilds the
 * overlay list without circles, keeping the trail only if it was already showing.
 */
package com.fennoza.viewerbase;

class ClearOverlaysTask implements Runnable {
	final EncoderMapView map;

	ClearOverlaysTask(EncoderMapView m) {
		map = m;
    }

    @Override
    public void run() {
    	map.encoderOverlay.clearItems();
    	map.sensorOverlay.clearItems();
    	map.detectionRanges.clear();
    	// This has to be read before the clear below, which would lose whether the trail was
    	// present.
    	boolean hadTrail = 
    		ConfigHolder.mapView.getOverlays().contains(map.prevEncoderOverlay);
    	ConfigHolder.mapView.getOverlays().clear();
    	map.clearAnimations();
    	if(hadTrail)		// If trail was showing, re-add it first
        	ConfigHolder.mapView.getOverlays().add(map.prevEncoderOverlay);
    	ConfigHolder.mapView.getOverlays().add(map.encoderOverlay);
    	ConfigHolder.mapView.getOverlays().add(map.sensorOverlay);
    	ConfigHolder.mapView.invalidate();
	}
}
