/*
 * Stand-in for Maps v2's GoogleMap (Play services are served by no registry).
 * It keeps the markers, circles and polylines it is given and its camera, and draws nothing.
 * A tap on its view goes to the topmost visible marker whose icon covers it: the click listener
 * gets it, and unless the listener returns true the marker shows its info window and the camera
 * centres on it. Each move of the camera is told to the camera change listener.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final View mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled, mTrafficEnabled;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;

	GoogleMap(View view) {
		mView = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tap((int) event.getX(), (int) event.getY());
				}
				return true;
			}
		});
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, mPolylines);
		mPolylines.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		moveCamera(update.apply(mCamera, mView.getWidth(), mView.getHeight(), density()));
	}

	private void moveCamera(CameraPosition camera) {
		mCamera = camera;
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	/** Delivers a tap at view pixels x, y to the marker under it, if any. */
	private void tap(int x, int y) {
		Projection projection = getProjection();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			MarkerOptions options = marker.getOptions();
			if (!marker.isVisible() || options.getIcon() == null) {
				continue;
			}
			Drawable icon = mView.getResources().getDrawable(options.getIcon().getResourceId());
			Point at = projection.toScreenLocation(marker.getPosition());
			float left = at.x - options.getAnchorU() * icon.getIntrinsicWidth();
			float top = at.y - options.getAnchorV() * icon.getIntrinsicHeight();
			if (x >= left && x < left + icon.getIntrinsicWidth() && y >= top && y < top + icon.getIntrinsicHeight()) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
					moveCamera(new CameraPosition(marker.getPosition(), mCamera.zoom, mCamera.tilt, mCamera.bearing));
				}
				return;
			}
		}
	}

	private float density() {
		return mView.getResources().getDisplayMetrics().density;
	}
}
