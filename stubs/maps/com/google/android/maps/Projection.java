// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Projection): Mercator from the map's centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

/**
 * The add-on's Projection is an interface that also has fromPixels; here it is a class that maps
 * points to pixels only.
 */
public class Projection {
	private static final double EQUATOR_METERS = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Width of the whole world in pixels at the map's zoom: 256 at zoom 0, doubling per level. */
	double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	static double worldX(int longitudeE6, double size) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * size;
	}

	static double worldY(int latitudeE6, double size) {
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitudeE6 / 1E6)));
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * size;
	}

	/** The view pixel of a point; the map's centre is at the middle of the view. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize();
		GeoPoint centre = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), size) - worldX(centre.getLongitudeE6(), size) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), size) - worldY(centre.getLatitudeE6(), size) + mapView.getHeight() / 2.0);
		return out;
	}

	/** Pixels that the given metres cover on the equator at the map's zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters / EQUATOR_METERS * worldSize());
	}
}
