// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): something MapView draws over the map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Called by MapView twice per draw, first with shadow true, then false. Draws nothing here. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at view pixel (x, y); true when this overlay took it. */
	boolean tapAt(int x, int y, MapView mapView) {
		// The add-on routes taps to the public onTap(GeoPoint, MapView) instead.
		return false;
	}
}
