/*
 * Stand-in for Maps v2's Polyline (Play services are served by no registry).
 */
package com.google.android.gms.maps.model;

public final class Polyline {
	private final PolylineOptions mOptions;
	private boolean mVisible = true;

	public Polyline(PolylineOptions options) {
		mOptions = options;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}
