/*
 * Stand-in for Maps v2's BitmapDescriptorFactory (Play services are served by no registry).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
