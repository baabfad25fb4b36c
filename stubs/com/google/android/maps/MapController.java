/*
 * Stand-in for the old Maps add-on's MapController (the add-on is served by no registry).
 * It moves the camera of its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/** Zoom 1 shows the whole world; 21 is the closest. Returns the zoom set. */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mMapView.invalidate();
		return mMapView.mZoom;
	}

	/** The closest zoom at which the spans, in microdegrees, fit on the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1) {
			double world = MapView.TILE * Math.pow(2, zoom);
			double lat = mMapView.mCenter.getLatitudeE6() / 1E6;
			double w = lonSpanE6 / 1E6 / 360 * world;
			double h = Math.abs(MapView.mercatorY(lat - latSpanE6 / 2E6) - MapView.mercatorY(lat + latSpanE6 / 2E6)) * world;
			if (w <= mMapView.width() && h <= mMapView.height()) {
				break;
			}
			zoom--;
		}
		setZoom(zoom);
	}
}
