/*
 * Stand-in for Maps v2's CameraUpdate (Play services are served by no registry).
 * A camera move that fits bounds into the map view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		mBounds = bounds;
		mPadding = padding;
	}

	/** The camera centred on the bounds at the closest zoom that shows them all. */
	CameraPosition apply(CameraPosition camera, int width, int height, float density) {
		double west = Projection.mercatorX(mBounds.southwest.longitude);
		double east = Projection.mercatorX(mBounds.northeast.longitude);
		double north = Projection.mercatorY(mBounds.northeast.latitude);
		double south = Projection.mercatorY(mBounds.southwest.latitude);
		double scale = Math.min((width - 2.0 * mPadding) / ((east - west) * Projection.worldSize(0, density)),
				(height - 2.0 * mPadding) / ((south - north) * Projection.worldSize(0, density)));
		float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
		LatLng target = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
		return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
	}
}
