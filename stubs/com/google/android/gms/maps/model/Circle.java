/*
 * Stand-in for Maps v2's Circle (Play services are served by no registry).
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private final CircleOptions mOptions;
	private boolean mVisible = true;
	private int mStrokeColor = 0xff000000;

	public Circle(CircleOptions options) {
		mOptions = options;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}
}
