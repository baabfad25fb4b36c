/*
 * Stand-in for the old Maps add-on's Overlay (the add-on is served by no registry).
 * It draws nothing; a tap on the map is offered to it.
 */
package com.google.android.maps;

public abstract class Overlay {
	/** A tap on the map at p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
