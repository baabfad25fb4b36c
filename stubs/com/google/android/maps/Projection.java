/*
 * Stand-in for the old Maps add-on's Projection (the add-on is served by no registry).
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Screen pixels of a position; fills out, or a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	/** The position under the given screen pixels. */
	GeoPoint fromPixels(int x, int y);
}
