/*
 * Stand-in for Maps v2's SupportMapFragment (Play services are served by no registry).
 * Its view is a plain view with no map drawn; getMap(), gone from later Play services, is kept.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(229, 227, 223));
		mMap = new GoogleMap(view);
		return view;
	}

	/** The map of this fragment's view; null before the view exists. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
