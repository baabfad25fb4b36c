/*
 * Stand-in for Google Play services' location LocationListener (the library is served by no
 * registry).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
