package ua.melrira.android.magazine.newdesign;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The route of a Road on the map of GMapActivity.
 */
public class MapOverlay extends Overlay {
	Road mRoad;
	MapView mMapView;

	public MapOverlay(Road road, MapView mv) {
		mRoad = road;
		mMapView = mv;
	}
}
