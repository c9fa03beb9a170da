// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): moves and zooms a MapView, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point at once. */
	public void animateTo(GeoPoint point) {
		mapView.setView(point, mapView.getZoomLevel());
	}

	/**
	 * This returns void, unlike the add-on's setZoom, which returns the level it set;
	 * MapView.setView clamps the level to 1..21.
	 */
	public void setZoom(int zoomLevel) {
		mapView.setView(mapView.getMapCenter(), zoomLevel);
	}

	/** The highest zoom at which the spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		int centreLatE6 = mapView.getMapCenter().getLatitudeE6();
		int zoom = MapView.MAX_ZOOM;
		for (; zoom > MapView.MIN_ZOOM; zoom--) {
			double size = 256.0 * Math.pow(2, zoom);
			double dx = Math.abs(lonSpanE6) / 360E6 * size;
			double dy = Math.abs(Projection.worldY(centreLatE6 - latSpanE6 / 2, size) - Projection.worldY(centreLatE6 + latSpanE6 / 2, size));
			if (dx <= width && dy <= height) {
				break;
			}
		}
		setZoom(zoom);
	}
}
