/*
 * Stand-in for the old Maps add-on's OverlayItem (the add-on is served by no registry).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
