package ua.melrira.android.magazine.newdesign;

import com.google.android.maps.MapView;

/**
 * The route of a Road on the map of GMap2Activity.
 */
public class MapOverlay2 extends MapOverlay {

	public MapOverlay2(Road road, MapView mv) {
		super(road, mv);
	}
}
