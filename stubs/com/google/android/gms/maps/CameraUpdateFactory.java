/*
 * Stand-in for Maps v2's CameraUpdateFactory (Play services are served by no registry).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	/** Fits the bounds into the map view, padding pixels in from each edge. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}
