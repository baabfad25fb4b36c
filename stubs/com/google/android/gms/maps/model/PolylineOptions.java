/*
 * Stand-in for Maps v2's PolylineOptions (Play services are served by no registry).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;
	private float mWidth = 10;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}
}
