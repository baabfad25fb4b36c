/*
 * Stand-in for Maps v2's BitmapDescriptor (Play services are served by no registry).
 * It names the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
