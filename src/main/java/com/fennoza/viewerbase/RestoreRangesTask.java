/*
 * Appends every stored detection circle after the overlays already on the map, so the circles draw
 * on top.
 */
package com.fennoza.viewerbase;

import java.util.Iterator;

class RestoreRangesTask implements Runnable {
	RestoreRangesTask(EncoderMapView m) {
		map = m;
	}

	final EncoderMapView map;

	@Override
	public void run() {
		for(Iterator<CircleOverlay> overlays = map.detectionRanges.values().iterator(); overlays.hasNext();) {
			CircleOverlay circle = overlays.next();
			ConfigHolder.mapView.getOverlays().add(circle);
		}
	}
}
