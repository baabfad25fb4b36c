/*
 * Stand-in for Maps v2's Polyline (Play services are served by no registry).
 * It leaves its map's list on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final PolylineOptions mOptions;
	private final List<Polyline> mMapPolylines;
	private boolean mVisible = true;

	/** A polyline of the map whose polylines are mapPolylines; the map adds it there. */
	public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
		mOptions = options;
		mMapPolylines = mapPolylines;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void remove() {
		mMapPolylines.remove(this);
	}
}
