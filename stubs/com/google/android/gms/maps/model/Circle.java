/*
 * Stand-in for Maps v2's Circle (Play services are served by no registry).
 * It leaves its map's list on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final CircleOptions mOptions;
	private final List<Circle> mMapCircles;
	private boolean mVisible = true;
	private int mStrokeColor = 0xff000000;

	/** A circle of the map whose circles are mapCircles; the map adds it there. */
	public Circle(CircleOptions options, List<Circle> mapCircles) {
		mOptions = options;
		mMapCircles = mapCircles;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public void remove() {
		mMapCircles.remove(this);
	}
}
