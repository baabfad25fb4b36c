/*
 * Stand-in for Maps v2's CircleOptions (Play services are served by no registry).
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng mCenter;
	private double mRadius;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/** The radius in metres. */
	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}
}
