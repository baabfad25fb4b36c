/*
 * Shows one firm and the user's own position as markers on a legacy Google map, with a spinner for
 * map or satellite view and a spinner for traffic. onCreate wires both spinners and then calls
 * addMarkersToMap2, which fills three parallel lists (points, drawables, titles) and hands them to
 * LocationOverlay2. Tapping a marker swaps its icon and shows a PopupPanel at the bottom of the
 * map, and hiding the panel restores the icon. The route path fetches a road on a worker thread
 * and passes control to mHandler on the main thread, which adds a MapOverlay and shows a dialog.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

@SuppressWarnings("deprecation")
public class GMapActivity extends MapActivity {

	MapView map;
	MapController controller;
	LinearLayout linearLayout;
	ViewGroup zoom;
	Cursor mCursor;
	ContentResolver mContentResolver;
	ArrayList<Marker> markersArrayList2;
	LocationOverlay2 myOverlay;
	String[] _mTitle;
	String[] _mLatitude;
	String[] _mLongitude;
	String mL_Latitudes = "";
	String mL_Longitudes = "";
	String mL_Titles = "";
	/**
	 * -1 means no route overlay is on the map; mHandler sets it, and option 3 of the second
	 * spinner resets it.
	 */
	Integer _routeOverlayIndex = -1;
	Integer _myOverlayIndex = -1;
	/**
	 * locations, images and titles are parallel: index i in each describes the same marker, and
	 * LocationOverlay2 reads all three by that index.
	 */
	ArrayList<GeoPoint> locations = new ArrayList<GeoPoint>();
	ArrayList<Drawable> images = new ArrayList<Drawable>();
	ArrayList<String> titles = new ArrayList<String>();
	final int IDD_GETMAPTYPE = 1;
	final int IDD_MYTOAST = 2;
	final String tag = "Maplccation";
	final String[] _mMapTypes = new String[] { "карта", "спутник" };
	final String[] _mMapFeatures = new String[] { "+пробки", "-пробки" };
	List<Overlay> listOfOverlays2;
	String _mRouteDescr = "";
	MapOverlay mapOverlay;
	/**
	 * Written by the route worker thread and read in mHandler after the message that thread sends.
	 */
	private Road mRoad;
	/**
	 * The tapped marker's drawable before it was replaced by the highlight icon; non-null while
	 * the popup is shown, so PopupPanel.hide can put it back.
	 */
	private Drawable myMarker = null;
	/**
	 * Index of the route destination in _mLatitude/_mLongitude; index 0 is the route start.
	 */
	private Integer toItemIndex = 1;
	/**
	 * Index of the marker whose popup is open, or -1, so that a second tap on the same marker only
	 * closes the popup.
	 */
	private Integer tapItemIndex = -1;
	private OverlayItem myItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_firm_on_map);
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		MyLog.v(tag, "______Map location-_____ 0");
		controller = map.getController();
		map.setStreetView(false);
		map.setTraffic(false);
		map.setSatellite(false);

		Spinner spin1 = (Spinner) findViewById(R.id.ml_Spinnerl);
		ArrayAdapter<String> arrayAdapter_spinner = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, _mMapTypes);
		arrayAdapter_spinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin1.setAdapter(arrayAdapter_spinner);
		spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					map.setSatellite(false);
					MyLog.v(tag, "______Map location-option 0");
					break;
				case 1:
					map.setSatellite(true);
					MyLog.v(tag, "______Map location-option 1");
					break;
				default:
					map.setSatellite(false);
					MyLog.v(tag, "______Map location-option default");
					break;
				}
				map.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// The second spinner starts at position 1, so traffic starts off, which matches
		// setTraffic(false) above.
		Spinner spin2 = (Spinner) findViewById(R.id.ml_Spinner2);
		ArrayAdapter<String> arrayAdapter_spinner2 = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, _mMapFeatures);
		arrayAdapter_spinner2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin2.setAdapter(arrayAdapter_spinner2);
		spin2.setSelection(1);
		spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					map.setTraffic(true);
					map.invalidate();
					Log.i(tag, "______Map location-option2 0");
					break;
				case 1:
					map.setTraffic(false);
					map.invalidate();
					Log.i(tag, "______Map location-option2 1");
					break;
				case 2:
					Log.i(tag, "______Map location-option2 2");
					Log.i("route", "onCreate------------before Thread");
					new Thread() {
						public void run() {
							Log.i("route", "trying run------------1");
							// Stored coordinates are in microdegrees, so dividing by 1E6 gives
							// degrees: "50450000" becomes 50.45.
							double fromLat = Double.valueOf(_mLatitude[0]) / 1E6;
							double fromLon = Double.valueOf(_mLongitude[0]) / 1E6;
							double toLat = Double.valueOf(_mLatitude[toItemIndex]) / 1E6;
							double toLon = Double.valueOf(_mLongitude[toItemIndex]) / 1E6;
							Log.i("route", "trying RoadProvider------------2"
									+ Double.toString(fromLat));
							Log.i("route", "trying RoadProvider------------2"
									+ Double.toString(fromLon));
							Log.i("route", "trying RoadProvider------------2"
									+ Double.toString(toLat));
							Log.i("route", "trying RoadProvider------------2"
									+ Double.toString(toLon));
							String url = RoadProvider.getUrl(fromLat, fromLon,
									toLat, toLon);
							Log.i("route", "trying run------------2");
							// getConnection returns null when the request fails, and that null is
							// passed on to RoadProvider.getRoute.
							InputStream is = getConnection(url);
							Log.i("route", "trying run------------3");
							mRoad = RoadProvider.getRoute(is);
							Log.i("route", "trying run------------4");
							// The overlays can only be changed on the UI thread, so the worker
							// only stores mRoad and signals mHandler.
							mHandler.sendEmptyMessage(0);
							Log.i("route", "trying run------------5");
						}
					}.start();
					break;
				case 3:
					listOfOverlays2 = map.getOverlays();
					if (_routeOverlayIndex >= 0) {
						Log.i(tag, "______Handler3 _____ "
								+ Integer.toString(map.getOverlays().size()));
						// Adding the route also adds myOverlay a second time, so the list is
						// [myOverlay, route, myOverlay] and _routeOverlayIndex is 1. Index 2, the
						// extra myOverlay copy, is dropped first. The Integer plus 1 is an int, so
						// this is remove by index, not by object.
						listOfOverlays2.remove(_routeOverlayIndex + 1);
						Log.i(tag, "______Handler4_____ "
								+ Integer.toString(_routeOverlayIndex));
						Log.i(tag, "______Handler5 _____ "
								+ Integer.toString(map.getOverlays().size()));
						// Then the route overlay itself is removed by reference, which leaves only
						// the first myOverlay.
						map.getOverlays().remove(mapOverlay);
						Log.i(tag, "______Handler6 _____ "
								+ Integer.toString(map.getOverlays().size()));
						_routeOverlayIndex = -1;
						map.invalidate();
						Log.i(tag, "______Handler7 _____ "
								+ Integer.toString(map.getOverlays().size()));
					}
					Log.i(tag, "______Map location-option2 3");
					break;
				default:
					Log.i(tag, "______Map location-option2 default");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		addMarkersToMap2();

	}

	/**
	 * Builds the marker lists and a bounding box, then centers and zooms the map. The firm's
	 * coordinates come from one of three sources, chosen by
	 * FragmentLayoutSupport.iFirmStartupMode: 1 for the firms cursor, 2 for call history, 3 for
	 * favorites. Any other mode leaves them empty and skips the firm marker.
	 */
	private void addMarkersToMap2() {
		Double dLat;
		Double dLon;
		Integer iLat, iLon;
		Integer iMinLat = 0, iMaxLat = 0;
		Integer iMinLon = 0, iMaxLon = 0;
		mContentResolver = getContentResolver();
		if (markersArrayList2 != null) {
			markersArrayList2.clear();
		} else {
			markersArrayList2 = new ArrayList<Marker>();
		}
		// The loop runs once, for the single selected firm.
		int x = 1;
		MyLog.v(this.getClass().getName(), "---- getCount2()=" + x);
		for (int i = 0; i < x; i++) {
			String sLat = "", sLon = "", sTitle = Statica.firm_title;
			if (FragmentLayoutSupport.iFirmStartupMode == 1) {
				int listFirmPosition = Statica.mCurCheckPosition;
				// A query is made only when there is no cursor yet or the old one was closed; the
				// cursor is closed again at the end of this method.
				if (mCursor == null) {
					if (FragmentLayoutSupport.iFirmStartupMode == 1) {
						mCursor = mContentResolver.query(
								FirmsProvider.CONTENT_URI,
								FirmsDbConstants.mContent, null, null, null);
					}
				} else {
					if (mCursor.isClosed()) {
						if (FragmentLayoutSupport.iFirmStartupMode == 1) {
							mCursor = mContentResolver.query(
									FirmsProvider.CONTENT_URI,
									FirmsDbConstants.mContent, null, null, null);
						}
					}
				}
				if (mCursor != null) {
					// Moves to the list position the user picked; columns 6 and 7 hold latitude
					// and longitude as text.
					mCursor.moveToPosition(listFirmPosition);
					sLat = mCursor.getString(6);
					sLon = mCursor.getString(7);
					mCursor.getString(8);
				}
			} else if (FragmentLayoutSupport.iFirmStartupMode == 2) {
				sLat = FirmsCallHistoryFragment.selected_firmLat;
				sLon = FirmsCallHistoryFragment.selected_firmLon;
				String selected_firmAddress = FirmsCallHistoryFragment.selected_firmAddress;
			} else if (FragmentLayoutSupport.iFirmStartupMode == 3) {
				sLat = FirmsFavoritesFragment.selected_firmLat;
				sLon = FirmsFavoritesFragment.selected_firmLon;
				String selected_firmAddress = FirmsFavoritesFragment.selected_firmAddress;
			}
			MyLog.v(this.getClass().getName(), "---- sLat = " + sLat
					+ ", sLon = " + sLon);
			MyLog.v(this.getClass().getName(), "---- sTitlet = " + sTitle);
			// Empty coordinate text means there is no firm marker. Otherwise degrees are turned
			// into microdegrees for GeoPoint: "50.45" becomes 50450000.
			if (sLat.length() > 0 && sLon.length() > 0) {
				dLat = Double.valueOf(sLat) * 1E6;
				dLon = Double.valueOf(sLon) * 1E6;

				MyLog.v(tag, "______Map location2-_____ x0:" + sLat);
				MyLog.v(tag, "______Map location2-_____ y0:" + sLon);

				iLat = (int) Math.round(dLat);
				iLon = (int) Math.round(dLon);

				locations.add(new GeoPoint(iLat, iLon));
				images.add(getResources().getDrawable(R.drawable.sel_location));
				titles.add(sTitle);
				MyLog.v(tag, "______Map location2-_____ ok");
				// The firm point starts the bounding box as both its minimum and its maximum.
				iMinLat = iMaxLat = iLat;
				iMinLon = iMaxLon = iLon;
			}
		}
		String myLat = Statica.myLatitude;
		String myLon = Statica.myLongitude;
		MyLog.v(this.getClass().getName(), "---- myLat = " + myLat
				+ ", myLon = " + myLon);
		if ((myLat.length() > 0) && (myLon.length() > 0)) {
			if ((myLat.length() > 0) && (myLon.length() > 0)) {
				dLat = Double.valueOf(myLat) * 1E6;
				dLon = Double.valueOf(myLon) * 1E6;

				MyLog.v(tag, "______My location2-_____ x0:" + myLat);
				MyLog.v(tag, "______My location2-_____ y0:" + myLon);

				iLat = (int) Math.round(dLat);
				iLon = (int) Math.round(dLon);

				locations.add(new GeoPoint(iLat, iLon));
				images.add(getResources().getDrawable(R.drawable.my_location));
				titles.add("Моё местоположение");
				MyLog.v(tag, "______Map location2-_____ ok");
				// A minimum of 0 means unset, because no firm point was added, so the user's point
				// becomes the minimum even if it is larger.
				if (iLat < iMinLat) {
					iMinLat = iLat;
				}
				if (iMinLat == 0) {
					iMinLat = iLat;
				}
				if (iLat > iMaxLat) {
					iMaxLat = iLat;
				}
				if (iLon < iMinLon) {
					iMinLon = iLon;
				}
				if (iMinLon == 0) {
					iMinLon = iLon;
				}
				if (iLon > iMaxLon) {
					iMaxLon = iLon;
				}
			}
		}
		// Example: firm lat 50450000, user lat 50460000. The center is 50455000 and the span is
		// 10000, which zoomToSpan below widens to 12000 to leave a margin. If only one bound is
		// non-zero, that point becomes the center and the span stays 0.
		int iLatCenter = 0, iLonCenter = 0, iDLon = 0, iDLat = 0;
		if (iMinLat == 0) {
			if (iMaxLat == 0) {
			} else {
				iLatCenter = iMaxLat;
				iLonCenter = iMaxLon;
			}
		} else {
			if (iMaxLat == 0) {
				iLatCenter = iMinLat;
				iLonCenter = iMinLon;
			} else {
				iLatCenter = (iMaxLat + iMinLat) / 2;
				iLonCenter = (iMaxLon + iMinLon) / 2;
				iDLat = (iMaxLat - iMinLat);
				iDLon = (iMaxLon - iMinLon);
			}
		}

		// LocationOverlay2 builds its PopupPanel from the map's parent, so it must be created
		// after map is assigned in onCreate.
		myOverlay = new LocationOverlay2(getResources().getDrawable(
				R.drawable.sel_location));
		myOverlay.setItems(locations, images, titles);
		map.getOverlays().add(myOverlay);
		Integer iZoom = 15;
		// The map is recentered only when both center values are positive. Otherwise, and when
		// there is no two-point span, it keeps its position and uses zoom 15.
		if (iLatCenter > 0 && iLonCenter > 0) {
			controller.setCenter(new GeoPoint(iLatCenter, iLonCenter));
			if (iDLat > 0 && iDLon > 0) {
				MyLog.v(tag, "______Setting xoom span");
				controller.zoomToSpan((int) Math.round(iDLat * 1.2),
						(int) Math.round(iDLon * 1.2));
			} else {
				controller.setZoom(iZoom);
			}
		} else {
			controller.setZoom(iZoom);
		}

		_myOverlayIndex = map.getOverlays().size() - 1;
		map.setBuiltInZoomControls(true);
		if (mCursor != null)
			mCursor.close();
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. It
	 * reads mRoad as the worker left it, adds the route overlay, then adds myOverlay again so the
	 * markers draw above the route.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_mRouteDescr = mRoad.mName + " " + mRoad.mDescription;
			mapOverlay = new MapOverlay(mRoad, map);
			List<Overlay> listOfOverlays = map.getOverlays();
			Log.i(tag,
					"______Handler0 _____ "
							+ Integer.toString(map.getOverlays().size() - 1));
			listOfOverlays.add(mapOverlay);
			_routeOverlayIndex = map.getOverlays().size() - 1;
			Log.i(tag, "______Handler1 _____ "
					+ Integer.toString(map.getOverlays().size()));
			listOfOverlays.add(myOverlay);
			Log.i(tag, "______Handler2 _____ "
					+ Integer.toString(map.getOverlays().size()));
			map.invalidate();
			// onCreateDialog builds the dialog from _mRouteDescr, so that value is set first.
			showDialog(IDD_MYTOAST);
		}
	};

	/**
	 * Opens a plain URL connection and returns its stream. On a malformed URL or an I/O error, it
	 * prints the stack trace and returns null.
	 */
	private InputStream getConnection(String url) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	class LocationOverlay2 extends ItemizedOverlay<OverlayItem> {

		private List<GeoPoint> mItems;
		private List<Drawable> mMarkers;
		private List<String> mTitles;
		private PopupPanel panel = new PopupPanel(R.layout.popup);

		/**
		 * boundCenterBottom anchors the icon at its bottom center, so the pin tip sits on the
		 * point.
		 */
		public LocationOverlay2(Drawable marker) {
			super(boundCenterBottom(marker));
		}

		public void setItems(ArrayList<GeoPoint> items,
				ArrayList<Drawable> drawables, ArrayList<String> titles) {
			mItems = items;
			mMarkers = drawables;
			mTitles = titles;
			// populate() must follow any change to the lists, because ItemizedOverlay then calls
			// size() and createItem(i) to build its items.
			populate();
		}

		public void setMarker(OverlayItem item, Drawable marker) {
			item.setMarker(boundCenterBottom(marker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			OverlayItem item = new OverlayItem(mItems.get(i), null, null);
			item.setMarker(boundCenterBottom(mMarkers.get(i)));
			return item;

		}

		@Override
		public int size() {
			return mItems.size();
		}

		/**
		 * Tapping the first marker, the firm, makes item 1 (the user) the route destination;
		 * tapping any other marker makes that marker the destination. The open popup is always
		 * closed first. A tap on a different marker then highlights it and reopens the popup with
		 * its title, while a repeat tap on the same marker leaves it closed.
		 */
		@Override
		protected boolean onTap(int i) {
			final OverlayItem item = getItem(i);

			String mTitle = mTitles.get(i);
			if (i == 0) {
				toItemIndex = 1;
			} else {
				toItemIndex = i;
			}
			if (myMarker != null) {
				panel.hide();
				myMarker = null;
			}

			if (tapItemIndex != i) {
				myMarker = mMarkers.get(i);
				item.setMarker(boundCenterBottom(getResources().getDrawable(
						R.drawable.obj_location)));
				myItem = item;

				GeoPoint geo = item.getPoint();
				map.getProjection().toPixels(geo, null);
				((TextView) panel.getView()
						.findViewById(R.id.location_title))
						.setText(mTitle);
				// false places the panel at the bottom center of the map's parent.
				panel.show(false);
				tapItemIndex = i;
			} else {
				tapItemIndex = -1;
			}

			return true;

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case IDD_GETMAPTYPE:
			AlertDialog.Builder adb = new AlertDialog.Builder(this)
					.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd:");
			Log.i(tag, "* buider ok");
			break;
		case IDD_MYTOAST:
			Log.i(tag, "______MYTOAST_____ 1");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Log.i(tag, "______MYTOAST_____ 2");
			LayoutInflater inflater = getLayoutInflater();
			Log.i(tag, "______MYTOAST_____ 3");
			View layout = inflater.inflate(R.layout.toastydialog,
					(ViewGroup) findViewById(R.id.tD_RL1));
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// removeDialog throws away the cached dialog, so the next showDialog rebuilds
					// it with the current route text.
					removeDialog(IDD_MYTOAST);
				}
			});
			// Plain substring replacements, applied in this order, of English words in the route
			// text.
			String mX = _mRouteDescr.replace("to", "-")
					.replace("Unknown road", " -1.")
					.replace("Distance", " -2").replace("km", " -3")
					.replace("about", " -4").replace("mins", " -5");

			((TextView) layout.findViewById(R.id.tD_TextView1)).setText(mX);
			builder.setView(layout);
			MyLog.v(tag, "______MYTOAST_____ 5");
			Log.i(tag, "______MYTOAST_____ 6");
			// The dialog is not cancelable, so tapping its layout is the way to close it.
			builder.setCancelable(false);
			Log.i(tag, "______MYTOAST_____ 7");
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Holds one popup view that is attached to and detached from the map's parent; isVisible keeps
	 * add and remove paired, so the view is never added twice.
	 */
	class PopupPanel {
		View popup;
		boolean isVisible = false;

		PopupPanel(int layout) {
			ViewGroup parent = (ViewGroup) map.getParent();

			// Inflated with the parent but not attached (false); show() attaches it later with its
			// own layout params.
			popup = getLayoutInflater().inflate(layout, parent, false);
			popup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					// Clearing tapItemIndex after a tap on the popup means a later tap on the same
					// marker opens it again.
					tapItemIndex = -1;
				}
			});
		}

		View getView() {
			return (popup);
		}

		void show(boolean alignTop) {
			// These are RelativeLayout params, so they work when the map's parent is a
			// RelativeLayout.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (alignTop) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.setMargins(0, 20, 0, 0);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.setMargins(0, 0, 0, 60);
			}

			hide(); // hide any currently showing popup
			((ViewGroup) map.getParent()).addView(popup, lp);
			isVisible = true;
		}

		void hide() {
			if (isVisible) {
				isVisible = false;
				((ViewGroup) popup.getParent()).removeView(popup);
				// Puts back the drawable the tapped marker had before onTap highlighted it.
				myOverlay.setMarker(myItem, myMarker);
			}
		}
	}
}
