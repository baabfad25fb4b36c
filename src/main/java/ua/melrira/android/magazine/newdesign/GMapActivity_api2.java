/*
 * Sets up a support FragmentActivity that only inflates the map layout in onCreate. Its map,
 * fragment, bounds and cursor fields are declared but not assigned in this class.
 */
package ua.melrira.android.magazine.newdesign;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class GMapActivity_api2 extends FragmentActivity {
	private SupportMapFragment mapFragment;
	private SupportMapFragment mMapFragment;
	LatLngBounds bounds;
	private static final String MAP_FRAGMENT_TAG = "map_";
	Cursor mCursor;
	/**
	 * Static, so one list is shared by every instance of this activity and by other code in the
	 * app.
	 */
	public static ArrayList<Marker> markersArrayList;
	private GoogleMap mMap;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLog.v(getClass().getName(), "---- onCreate(), before setContentView");
		MyLog.v(getClass().getName(), "---- onCreate(), after setContentView");

		// The layout is inflated after the first two log lines, despite what the second one says.
		setContentView(R.layout.fragment_firm_on_map_api2);

		MyLog.v(getClass().getName(), "---- onCreate(), after mMap = ");

	}

}
