/*
 * Stand-in for Google Maps v1 (com.google.android.maps, the Maps add-on that came with the
 * device): only what the app calls. It keeps the map state and the overlays; it draws no tiles.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Zoom levels run from 1 (whole world) to 21; returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.requestLayout();
		return mapView.zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		// Jumps to the point at once, while the library pans the map there smoothly.
		setCenter(point);
	}
}
