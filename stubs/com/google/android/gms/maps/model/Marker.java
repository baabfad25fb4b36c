/*
 * Stand-in for Maps v2's Marker (Play services are served by no registry).
 * It keeps its options and state and leaves its map's list on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions mOptions;
	private final List<Marker> mMapMarkers;
	private boolean mVisible = true;
	private boolean mInfoWindowShown;

	/** A marker of the map whose markers are mapMarkers; the map adds it there. */
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mOptions = options;
		mMapMarkers = mapMarkers;
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}
}
