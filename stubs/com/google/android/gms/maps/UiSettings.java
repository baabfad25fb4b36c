/*
 * Stand-in for Maps v2's UiSettings (Play services are served by no registry).
 * The stand-in map shows no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
