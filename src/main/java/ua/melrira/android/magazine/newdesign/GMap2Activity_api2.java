/*
 * Shows the rows of the firms content provider as markers on a GoogleMap, lets the user switch the
 * map type from a drop-down and marks the tapped firm with a distinct icon. onCreate inflates the
 * layout, takes the map and wires the drop-down, and both it and onResume call setUpMapIfNeeded,
 * whose setUpMap rebuilds every marker from a fresh query and registers a one-shot layout
 * listener. That listener fits the camera to all markers, measures how many metres one screen inch
 * covers at the centre, records a scale bar into scaleBarPicture and draws an ellipse polyline and
 * a circle; only then does it start listening to camera changes. The static markersArrayList and
 * the markerRows map tie each marker to its cursor row, and marker clicks swap markers in both
 * while publishing the row through static fields of FirmsOnMapFragment and FragmentLayoutSupport.
 */
package ua.melrira.android.magazine.newdesign;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Implements the spinner, marker-click and camera-change callbacks itself; the marker listener is
 * set in setUpMap and the camera listener at the end of the layout listener.
 */
public class GMap2Activity_api2 extends FragmentActivity implements AdapterView.OnItemSelectedListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    private SupportMapFragment mapFragment;    
    private GoogleMap mMap;
    /**
     * Firm rows queried in addMarkersToMap; the previous cursor is closed before each new query,
     * and the new one is closed once the markers are built.
     */
    Cursor mCursor;
	private ContentResolver mContentResolver;
	/**
	 * Static, so it outlives any one activity instance; holds the firm markers plus the
	 * own-location marker, and their positions set the camera bounds in the layout listener.
	 * Created once in addMarkersToMap and cleared, not replaced, on later rebuilds.
	 */
	public static ArrayList<Marker> markersArrayList;
	/**
	 * The closed 101-point ellipse around the screen centre; the previous one is removed before a
	 * new one is added, so rebuilding does not stack copies.
	 */
	private Polyline mMutablePolyline;
	/**
	 * 2000 m circle around the screen centre, replaced the same way as mMutablePolyline;
	 * onCameraChange hides it and changes its stroke colour.
	 */
	Circle circle;
	CircleOptions circleOptions;  
	private MapView mMapView;
	/**
	 * Created in the layout listener on the UI thread, so tasks posted from onCameraChange run on
	 * that thread's looper after the current callback returns.
	 */
	Handler handler;
	/**
	 * Holds the scale bar drawn in the layout listener, recorded on an xdpi by ydpi pixel area so
	 * that each bar spans one physical inch.
	 */
	protected final Picture scaleBarPicture = new Picture();
    // A matrix allowing graphical transformations to be applied to the scale bar.
    private final Matrix scaleBarMatrix = new Matrix();
    /**
     * Zoom level that onCameraChange compares against; a value of 0 or less means none is known
     * yet, and -1 keeps that state until the layout listener stores the fitted camera's zoom.
     */
    private float lastZoomLevel = -1.0f;
    boolean enabled = true;

    float xOffset = 10; // distance in pixels from the left/right of the screen to draw the bar
    /**
     * distance in pixels from the top of the recorded picture, used as the starting y of both bars
     */
    float yOffset = 10;
    float lineWidth = 2; // thickness of the scale bar line, in pixels
    int textSize = 12; // size of the text above the scale bar line, in pixels

    boolean imperial = false; // true if imperial units (feet/miles) should be used
    boolean nautical = false; // true if nautical units (feet/nautical miles) should be used
    boolean latitudeBar = true; // true if the horizontal bar at the top of the screen should be drawn
    boolean longitudeBar = true; // true if the vertical bar at the left of the screen should be drawn  
    // Define corresponding values using Android's built-in DisplayMetrics
	float xdpi;
	float ydpi;   
	
	/**
	 * Display size in pixels; half of each gives the point that the scale and the circle are
	 * measured around.
	 */
	int screenWidth;
	int screenHeight;  
	
	/**
	 * Marker currently drawn with the selected icon, given the normal icon again when another firm
	 * is tapped; null after every marker rebuild.
	 */
	private Marker prevSelMarker = null;
	/** Row in the firms table of each firm's marker. */
	private final HashMap<Marker, Integer> markerRows = new HashMap<Marker, Integer>();

  
	 
	/**
	 * Order matters here: the layout must be set before the map fragment and the menu views are
	 * looked up. getMap can return null when the map is unavailable, in which case
	 * setUpMapIfNeeded tries again and skips setup if it is still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyLog.v(this.getClass().getName(), "---- onCreate(), before setContentView");
		setContentView(R.layout.fragment_firms_on_map_api2);
		MyLog.v(this.getClass().getName(), "---- onCreate(), after setContentView");

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();

		MyLog.v(this.getClass().getName(), "---- onCreate(), after mMap = ");
		
		// initializeMenu looks views up, so it must follow setContentView; its item handlers read
		// mMap only when they are touched.
		initializeMenu();	
		
		setUpMapIfNeeded(); 
		
		
		// Read after setUpMapIfNeeded yet still in time, because the layout listener that uses
		// these values only fires on a later layout pass.
		xdpi = getResources().getDisplayMetrics().xdpi;
		ydpi = getResources().getDisplayMetrics().ydpi;
		
		screenWidth =  getResources().getDisplayMetrics().widthPixels;
		screenHeight =  getResources().getDisplayMetrics().heightPixels;


	}
	
	
	/**
	 * Wires a custom map-type drop-down: the label and its arrow both toggle the inner item list,
	 * and each of the four items sets the label text, hides the list and switches mMap to one map
	 * type. A touched view turns the highlight blue on press and back to light grey on release.
	 */
	private void initializeMenu() {

		final TextView tvMapType = (TextView) findViewById(R.id.textViewMapType);
		final TextView tvBtnMapType = (TextView) findViewById(R.id.buttonMapType);
		final LinearLayout llLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutMenuInner);

		tvMapType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// Consuming ACTION_DOWN by returning true is what makes the view receive the
				// matching ACTION_UP, where the action happens; other actions return false.
				case MotionEvent.ACTION_DOWN:
					tvMapType.setBackgroundColor(Color.rgb(51, 181, 229));
					tvBtnMapType.setBackgroundColor(Color.rgb(51, 181, 229));

					tvBtnMapType.setBackgroundResource(R.drawable.dropdown_arrow_light);
					return true;

				case MotionEvent.ACTION_UP:
					tvMapType.setBackgroundColor(Color.rgb(245, 245, 245));
					tvBtnMapType.setBackgroundColor(Color.rgb(245, 245, 245));

					if (llLinearLayout.getVisibility() != View.VISIBLE) {
						llLinearLayout.setVisibility(View.VISIBLE);
					} else {
						llLinearLayout.setVisibility(View.GONE);
					}

					tvBtnMapType.setBackgroundResource(R.drawable.dropdown_arrow_light);

					return true;

				}
				return false;
			}
		});

		// Same handling as the label, so tapping the arrow or the label behaves alike.
		tvBtnMapType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					tvMapType.setBackgroundColor(Color.rgb(51, 181, 229));
					tvBtnMapType.setBackgroundColor(Color.rgb(51, 181, 229));

					tvBtnMapType.setBackgroundResource(R.drawable.dropdown_arrow_light);

					return true;

				case MotionEvent.ACTION_UP:
					tvMapType.setBackgroundColor(Color.rgb(245, 245, 245));
					tvBtnMapType.setBackgroundColor(Color.rgb(245, 245, 245));

					if (llLinearLayout.getVisibility() != View.VISIBLE) {
						llLinearLayout.setVisibility(View.VISIBLE);
					} else {
						llLinearLayout.setVisibility(View.GONE);
					}

					tvBtnMapType.setBackgroundResource(R.drawable.dropdown_arrow_light);

					return true;

				}
				return false;
			}
		});

		final TextView tv_Menu1 = (TextView) findViewById(R.id.tv_Menu_1);
		final TextView tv_Menu2 = (TextView) findViewById(R.id.tv_Menu_2);
		final TextView tv_Menu3 = (TextView) findViewById(R.id.tv_Menu_3);
		final TextView tv_Menu4 = (TextView) findViewById(R.id.tv_Menu_4);

		tv_Menu1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					tv_Menu1.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				case MotionEvent.ACTION_UP:
					tv_Menu1.setBackgroundColor(Color.rgb(245, 245, 245));

					// The label shows the chosen type's name, and the list closes after every
					// choice.
					tvMapType.setText("Карта");
					llLinearLayout.setVisibility(View.GONE);

					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					return true;
				}

				return false;
			}
		});

		tv_Menu2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					tv_Menu2.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				case MotionEvent.ACTION_UP:
					tv_Menu2.setBackgroundColor(Color.rgb(245, 245, 245));

					tvMapType.setText("Гибрид");
					llLinearLayout.setVisibility(View.GONE);

					mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

					return true;
				}

				return false;
			}
		});

		tv_Menu3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					tv_Menu3.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				case MotionEvent.ACTION_UP:
					tv_Menu3.setBackgroundColor(Color.rgb(245, 245, 245));

					tvMapType.setText("Спутник");
					llLinearLayout.setVisibility(View.GONE);

					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

					return true;
				}

				return false;
			}
		});

		tv_Menu4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					tv_Menu4.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				case MotionEvent.ACTION_UP:
					tv_Menu4.setBackgroundColor(Color.rgb(245, 245, 245));

					tvMapType.setText("Рельеф");
					llLinearLayout.setVisibility(View.GONE);

					mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

					return true;
				}

				return false;
			}
		});

		// The list starts hidden; the first tap on the label or the arrow makes it visible.
		llLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume() {
		// Each resume runs setUpMap again, which clears and re-creates every marker, so the
		// selection is reset.
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Called when a marker is clicked.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		MyLog.v(this.getClass().getName(), "---- onMarkerClick");
		
		// The own-location marker added in addMarkersToMap carries this title and has no entry in
		// markerRows, so it is left alone and only the default click behaviour applies.
		if (!marker.getTitle().equals("Моё местоположение")) {
			
			// The clicked marker is replaced by a new one at the same place with the same title
			// and snippet but the obj_location icon, anchored so that the bottom centre of the
			// icon sits on the position.
			Marker editedMarker = mMap.addMarker(new MarkerOptions()
			.position(marker.getPosition())
			.title(marker.getTitle())			
			.snippet(marker.getSnippet())
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.obj_location))
			.anchor(0.5f, 1)
					);
			
			FirmsOnMapFragment.selectedFirmTitle = marker.getTitle();
			
			// The list and markerRows are updated before the old marker is removed, so the row is
			// still found under the old key when it is copied to the new one.
			markersArrayList.add(editedMarker) ;
			markersArrayList.remove(marker);
			markerRows.put(editedMarker, markerRows.get(marker));

			// Hiding, making invisible and removing the old marker takes it off the map; the new
			// marker then shows its info window in its place.
			marker.hideInfoWindow();
			marker.setVisible(false);
			marker.remove();
			
			editedMarker.showInfoWindow();
			
			// The firm's row goes to the host's "show firm" item, as GMap2Activity hands it on.
			FirmsOnMapFragment.currentCheckPosition = markerRows.get(editedMarker);
			FragmentLayoutSupport.FirmsOnMapFragment_currentCheckPosition = FirmsOnMapFragment.currentCheckPosition;
			FragmentLayoutSupport.menuItemShowFirm_activated = true;
			
			// Gives the previously selected firm the sel_location icon again in the same way. When
			// the tapped marker is the current selection, marker equals prevSelMarker and this is
			// skipped, so the replacement simply becomes the selection again.
			if ((prevSelMarker!=null) && (prevSelMarker != marker)) {
				markersArrayList.add(mMap.addMarker(new MarkerOptions()
				.position(prevSelMarker.getPosition())
				.title(prevSelMarker.getTitle())			
				.snippet(prevSelMarker.getSnippet())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.sel_location))
				.anchor(0.5f, 1)
						));
				// The marker just added is the list's last element, so it takes over the previous
				// marker's row.
				markerRows.put(markersArrayList.get(markersArrayList.size() - 1), markerRows.get(prevSelMarker));
				
				markersArrayList.remove(prevSelMarker) ;

				prevSelMarker.hideInfoWindow(); 
				prevSelMarker.setVisible(false);
				prevSelMarker.remove();
				
			}
			
			// Tracks the new marker, since the clicked one is no longer on the map.
			prevSelMarker = editedMarker;
					
			
		}

		// Returning false lets the map also run its default click behaviour, centring on the
		// marker and showing its info window.
		return false;
	}

	/**
	 * Gets the map from the fragment if it is still null and runs setUpMap whenever a map is
	 * available; with no map, nothing is set up and a later call tries again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		} else {
			setUpMap();
		}
	}

	/**
	 * Adds the markers, fits the camera to them once the map is laid out,
	 * records the scale bar and draws a circle around the map center.
	 * <p>
	 * This should only be called when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {

		// Zoom buttons are turned off.
		mMap.getUiSettings().setZoomControlsEnabled(false);

		// Markers are rebuilt before the listener is registered, so the bounds it computes cover
		// the fresh set.
		addMarkersToMap();

		mMap.setOnMarkerClickListener(this);
		
		
		// newLatLngBounds with padding throws if the map view has not been laid out yet, so camera
		// fitting and all screen-to-map measuring wait for a global layout pass.
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {

							// With no list or an empty list, the listener returns before removing
							// itself, so it runs again on the next layout pass and keeps trying.
							if (markersArrayList != null) {
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								int x = markersArrayList.size();
								if (x == 0) {
									return;
								}

								for (int i = 0; i < x; i++) {
									builder.include(markersArrayList.get(i)
											.getPosition());
								}

								LatLngBounds bounds = builder.build();
								// removeOnGlobalLayoutListener exists only from API 16, and older
								// versions use the older method name. Removing the listener makes
								// the rest run once per registration.
								if (Build.VERSION.SDK_INT < 16) {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									mapView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}

								
								
								// Fits all marker positions with 50 pixels of padding on each
								// side; the scale and the circle below are measured on this
								// camera.
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 50));
								
								
								Projection projection = mMap.getProjection();
								if (projection==null) {
									return;
								}
								
								Location locationP1 = new Location(
										"ScaleBar location p1");
								Location locationP2 = new Location(
										"ScaleBar location p2");

								 
								
								// Two points xdpi pixels apart, centred horizontally on the screen
								// centre, so their ground distance is the metres per screen inch.
								// Example: with screenWidth 720 and xdpi 320, p1.x is 200 and p2.x
								// is 520.
								android.graphics.Point p1 = new android.graphics.Point((int)(screenWidth/2 - xdpi/2.0f),  screenHeight/2 ); // LEFT MIDDLE 
								android.graphics.Point p2 = new android.graphics.Point((int)(screenWidth/2 + xdpi/2.0f), screenHeight/2  ); // RIGHT MIDDLE

							

									LatLng geoP1 = projection.fromScreenLocation(p1);
									LatLng geoP2 = projection.fromScreenLocation(p2);
									locationP1.setLatitude(geoP1.latitude);
									locationP2.setLatitude(geoP2.latitude);
									locationP1.setLongitude(geoP1.longitude);
									locationP2.setLongitude(geoP2.longitude);
									// distanceTo gives the distance in metres between the two map
									// points.
									float xMetersPerInch = locationP1
											.distanceTo(locationP2);
									
									
									MyLog.v(this.getClass().getName(), "---- xMetersPerInch = "+xMetersPerInch);

							

								// END.. X SIDE - HORIZONTAL SCALE -----------
								
								
								// BEGIN.. Y SIDE - VERTICAL SCALE -----------
								
								
								android.graphics.Point p11 = new android.graphics.Point(screenWidth/2, (int)(screenHeight/2 -  ydpi/2.0f )); // TOP MIDDLE
								// Same measurement vertically with points ydpi pixels apart,
								// giving metres per inch along y, kept separate from the
								// horizontal value.
								android.graphics.Point p21 = new android.graphics.Point(screenWidth/2 , (int)(screenHeight/2 + ydpi/2.0f )); // BOTTOM MIDDLE
								
								geoP1 = projection.fromScreenLocation(p11);
								geoP2 = projection.fromScreenLocation(p21);
								
								locationP1.setLatitude(geoP1.latitude);
								locationP2.setLatitude(geoP2.latitude);
								locationP1.setLongitude(geoP1.longitude);
								locationP2.setLongitude(geoP2.longitude);
								float yMetersPerInch = locationP1
										.distanceTo(locationP2);
								
								
								MyLog.v(this.getClass().getName(), "---- yMetersPerInch = "+yMetersPerInch);
								

								Paint textPaint = new Paint();
								textPaint.setColor(Color.BLACK);
								textPaint.setAntiAlias(true);
								textPaint.setStyle(Paint.Style.FILL);
								textPaint.setAlpha(255);
								textPaint.setTextSize(textSize);

								Paint barPaint = new Paint();
								barPaint.setColor(Color.BLACK);
								barPaint.setAntiAlias(true);
								barPaint.setStyle(Paint.Style.FILL);
								barPaint.setAlpha(255);

								// Set the x and y offsets for the edge and bottom of the screen
								float screenRightX = xOffset;
								float screenBottomY = yOffset;

								// The recording area is xdpi by ydpi pixels, one inch in each
								// direction; drawing on the returned canvas is captured until
								// endRecording.
								Canvas canvas = scaleBarPicture.beginRecording(
										(int) xdpi, (int) ydpi);

								// Horizontal bar: a line one inch long at the offset, a tick down
								// at its right end as tall as the text height plus line width and
								// spacing, and the label centred under the line. textSpacing is a
								// fifth of the text height.
								if (latitudeBar) {
									String xMsg = scaleBarLengthText(
											xMetersPerInch, imperial, nautical);
									Rect xTextRect = new Rect();
									textPaint.getTextBounds(xMsg, 0,
											xMsg.length(), xTextRect);

									int textSpacing = (int) (xTextRect
											.height() / 5.0);
									canvas.drawRect(screenRightX, screenBottomY,
											screenRightX + xdpi, screenBottomY
													+ lineWidth, barPaint);
									canvas.drawRect(screenRightX + xdpi,
											screenBottomY, screenRightX + xdpi
													+ lineWidth, screenBottomY
													+ xTextRect.height()
													+ lineWidth + textSpacing,
											barPaint);
									// The left tick is drawn only when there is no vertical bar,
									// whose own line already marks that edge.
									if (!longitudeBar) {
										canvas.drawRect(screenRightX,
												screenBottomY, screenRightX
														+ lineWidth,
												screenBottomY
														+ xTextRect.height()
														+ lineWidth
														+ textSpacing,
												barPaint);
									}
									// The x value centres the text on the bar; the y value is the
									// text baseline, placed below the line by the text height plus
									// line width and spacing.
									canvas.drawText(
											xMsg,
											screenRightX + xdpi / 2
													- (xTextRect.width()) / 2,
											screenBottomY + xTextRect.height()
													+ lineWidth + textSpacing,
											textPaint);
								}

								// Vertical bar: a line one inch long running down from the offset,
								// and a tick to the right at its bottom end, sized like the
								// horizontal tick.
								if (longitudeBar) {
									String yMsg = scaleBarLengthText(
											yMetersPerInch, imperial, nautical);
									Rect yTextRect = new Rect();
									textPaint.getTextBounds(yMsg, 0,
											yMsg.length(), yTextRect);

									int textSpacing = (int) (yTextRect
											.height() / 5.0);

									canvas.drawRect(screenRightX, screenBottomY,
											screenRightX + lineWidth,
											screenBottomY + ydpi, barPaint);
									canvas.drawRect(screenRightX, screenBottomY
											+ ydpi, screenRightX
											+ yTextRect.height() + lineWidth
											+ textSpacing, screenBottomY + ydpi
											+ lineWidth, barPaint);
									// The top tick is drawn only when there is no horizontal bar,
									// which otherwise covers that end.
									if (!latitudeBar) {
										canvas.drawRect(screenRightX,
												screenBottomY, screenRightX
														+ yTextRect.height()
														+ lineWidth
														+ textSpacing,
												screenBottomY + lineWidth,
												barPaint);
									}

									// Text of the vertical bar is drawn rotated along the bar
									float x_ = screenRightX
											+ yTextRect.height()
											+ lineWidth + textSpacing;
									// y_ is the bar's midpoint plus half the text width; after the
									// -90 degree turn the text runs upward from y_, so it ends
									// half a width above the midpoint and is centred on the bar.
									float y_ = (screenBottomY + ydpi / 2 + (yTextRect
											.width()) / 2);
									canvas.rotate(-90.0f, x_,
											y_);

									canvas.drawText(yMsg, x_,
											y_ + textSpacing,
											textPaint);
								}
								// Ends recording, and the finished bar stays in scaleBarPicture.
								scaleBarPicture.endRecording();
								// -----------------------------//
								
								
								
								float mDrawDistance = 2500.F; // 2500 meters or 2.5 km
								
								// Converts the 2500 m radius into screen pixels, first from metres
								// to inches through the measured scale, then from inches to
								// pixels. Example: at 500 m per inch the radius is 5 inches, which
								// is 1600 pixels at xdpi 320.
								float mInchesPerCircleRadius = mDrawDistance / xMetersPerInch;
								float mXdpiPerCircleRadius = ( mInchesPerCircleRadius *  xdpi  );

								MyLog.v(this.getClass().getName(), "---- xdpiPerRadius = "+mXdpiPerCircleRadius);


								android.graphics.Point screenCenter = new android.graphics.Point(screenWidth/2,  screenHeight/2 ); // SCREEN CENTER
								android.graphics.Point p12 = new android.graphics.Point(screenWidth/2,  (int)(screenHeight/2 + mXdpiPerCircleRadius ) ); // BOTTOM MIDDLE
								android.graphics.Point p22 = new android.graphics.Point((int)(screenWidth/2  + mXdpiPerCircleRadius ), screenHeight/2 ); // RIGHT MIDDLE

								LatLng geoScreenCenter = null;
								// Points one radius below and to the right of the centre give the
								// ellipse's semi-axes in degrees: mHoriAxis as a longitude
								// difference and mVertAxis as a latitude difference. With a
								// north-up camera the lower point has the smaller latitude, so
								// mVertAxis is negative, which only reverses the drawing
								// direction.
								geoP1 = projection.fromScreenLocation(p12);
								geoP2 = projection.fromScreenLocation(p22);
								geoScreenCenter = projection.fromScreenLocation(screenCenter);
								
								
								// Circle equation: (x/hr)^2 + (y/vr)^2 = 1
										
																
								float  mHoriAxis = (float)(geoP2.longitude-geoScreenCenter.longitude); //hr
								float  mVertAxis =  (float)(geoP1.latitude-geoScreenCenter.latitude); //vr
								
								
								MyLog.v(this.getClass().getName(), "---- geoCenter.latitude = "+geoScreenCenter.latitude);
								MyLog.v(this.getClass().getName(), "---- geoCenter.longitude = "+geoScreenCenter.longitude);
								MyLog.v(this.getClass().getName(), "---- geoP2.latitude = "+geoP2.latitude);
								MyLog.v(this.getClass().getName(), "---- geoP2.longitude = "+geoP2.longitude);
								MyLog.v(this.getClass().getName(), "---- geoP1.latitude = "+geoP1.latitude);
								MyLog.v(this.getClass().getName(), "---- geoP1.longitude = "+geoP1.longitude);
								
								
								MyLog.v(this.getClass().getName(), "---- semiHorizontalAxis = "+mHoriAxis);
								MyLog.v(this.getClass().getName(), "---- semiVerticalAxis = "+mVertAxis);
								
                                PolylineOptions options = new PolylineOptions();
                                final int CIRCLE_RESOLUTION = 100;

                                // Generate the polyline
                                double step = (Math.PI * 2) / CIRCLE_RESOLUTION;
                                // 101 points, for i from 0 to 100 with a step of 2π/100, so the
                                // last point repeats the first at angle 2π and closes the outline.
                                for (int i = 0; i <= CIRCLE_RESOLUTION; i++) {
                                    double angle = step * i;
                                    // The sine term scales the latitude semi-axis and the cosine
                                    // term the longitude one; at angle 0 the point lies mHoriAxis
                                    // in longitude from the centre at the centre's latitude.
                                    double xPos = mVertAxis*(Math.sin(angle));
                                    double yPos = mHoriAxis*(Math.cos(angle));
                                    

                                    options.add(new LatLng(geoScreenCenter.latitude+ xPos,geoScreenCenter.longitude+yPos));
                                }

                                // ARGB value with a fully opaque alpha byte; the polyline is drawn
                                // 2 pixels wide.
                                int color = 0xffff00ff;
                                if (mMutablePolyline != null) {
                                    mMutablePolyline.remove();
                                }
                                mMutablePolyline = mMap.addPolyline(options.color(color).width(2));
                                
                                // The radius is in metres, so this circle is 2000 m on the ground
                                // around the same centre, separate from the 2500 m polyline.
                                circleOptions = new CircleOptions()
                                .center(geoScreenCenter)
                                .radius(2000);
                                
                                if (circle != null) {
                                    circle.remove();
                                }
                                circle = mMap.addCircle(circleOptions);
            					// Stores the fitted zoom as onCameraChange's baseline and creates
            					// handler. The camera listener is registered last because
            					// onCameraChange dereferences mMutablePolyline, circle and
            					// handler.
            					lastZoomLevel = mMap.getCameraPosition().zoom;
            					handler = new Handler();
            					mMap.setOnCameraChangeListener(GMap2Activity_api2.this);
                                
		
								

							}
						}

					});

		}

		// Turns on the map's own location layer; onMyLocationToggled can change it later.
		mMap.setMyLocationEnabled(true);

	}

	/**
	 * Formats a distance in metres with a unit chosen by the fields this.imperial and
	 * this.nautical, falling back to metric, and prints the raw float without rounding. Example in
	 * metric: 2500 becomes 2.5 with the kilometre suffix, 350 becomes 0.35 with it, and 80 stays
	 * 80.0 with the metre suffix.
	 */
	private String scaleBarLengthText(float meters, boolean imperial,
			boolean nautical) {
		if (this.imperial) {
			// From one mile up the value is in miles. Between a tenth of a mile and a mile,
			// dividing by 160.9344 and then by 10 also gives miles, as a fraction. Below that
			// range the value is in feet.
			if (meters >= 1609.344)
				return meters / 1609.344 + "mi";
			else if (meters >= 160.9344)
				return meters / 160.9344 / 10 + "mi";
			else
				return meters * 3.2808399 + "ft";
		} else if (this.nautical) {
			// Same pattern with 1852 m per nautical mile; the middle range starts at 185 and
			// divides by 185.2 and then by 10.
			if (meters >= 1852)
				return meters / 1852 + "nm";
			else if (meters >= 185)
				return meters / 185.2 / 10 + "nm";
			else
				return meters * 3.2808399 + "ft";
		} else {
			// imperial and nautical units not used
			if (meters >= 1000)
				return meters / 1000 + "км";
			else if (meters > 100)
				return meters / 100.0 / 10 + "км";
			else
				return meters + "м";
		}
	}


	/**
	 * Rebuilds all markers from scratch. It removes the old markers from the map, resets
	 * markerRows and the selection, and queries every firm row. It then adds one marker per row
	 * with parseable coordinates, followed by the own-location marker.
	 */
	private void addMarkersToMap() {

	if (markersArrayList != null) {
		for (Marker m : markersArrayList) {
			m.remove();
		}
		markersArrayList.clear();
	} else {
		   markersArrayList = new ArrayList<Marker>();
	}
	markerRows.clear();
	// The old selected marker was just removed with the rest, so the reference is dropped.
	prevSelMarker = null;
	
	
	if (mCursor != null) {
			mCursor.close();
	}
	


	mContentResolver = this.getContentResolver();
	// No selection or sort order is passed, so every row comes back in the provider's default
	// order; the cursor positions become the row numbers stored in markerRows.
	mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent,
			null, null, null);


	if (mCursor != null) {	
		
		int x = mCursor.getCount() ;
		MyLog.v(this.getClass().getName(), "---- getCount()="+ x);		
		
		for (int i = 0; i< x ;i++) {
			
			// Columns are read by index: 3 as the title, 6 and 7 as latitude and longitude text,
			// and 8 as the address.
			mCursor.moveToPosition(i);
			
			String sTitle = mCursor.getString(3);
			
			String sLat = mCursor.getString(6);
			String sLon = mCursor.getString(7);
			String sAddress = mCursor.getString(8);
			
			
			// A row with an empty coordinate gets no marker. A value that Double.valueOf cannot
			// parse throws, and the exception is caught, so that row is skipped too. Example: row
			// 4 holding "50.45" and "30.52" gets a marker mapped to 4.
			if ((sLat.length()>0)&&(sLon.length()>0)) {
				try {
					Double dLat = Double.valueOf(sLat);
					Double dLon = Double.valueOf(sLon);
					
					markersArrayList.add(mMap.addMarker(new MarkerOptions()
					.position(new LatLng(dLat.doubleValue(), dLon.doubleValue()))
					.title(sTitle)
					.snippet(sAddress)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.sel_location))
					.anchor(0.5f, 1)
							));
					// Maps the marker just appended, the list's last element, to cursor position
					// i.
					markerRows.put(markersArrayList.get(markersArrayList.size() - 1), i);
				} catch (Exception ex) {

				}
			}

		}
		
		// The device position comes from Statica as strings and is parsed the same way. This
		// marker is added only when the query returned a cursor, and it gets no markerRows entry.
		String myLat = Statica.myLatitude;
		String myLon = Statica.myLongitude;
		
		if ((myLat.length()>0)&&(myLon.length()>0)) {
			try {
				Double dLat = Double.valueOf(myLat);
				Double dLon = Double.valueOf(myLon);
				
				markersArrayList.add(mMap.addMarker(new MarkerOptions()
				.position(new LatLng(dLat.doubleValue(), dLon.doubleValue()))
				.title("Моё местоположение")
				.snippet("")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.my_location))
				.anchor(0.5f, 1)
						));
			} catch (Exception ex) {

			}
		}
	}

	// The cursor is closed once all rows are read; nothing reads it after this method.
	if (mCursor != null) {	
	 
	 	 mCursor.close();		 
	 }

	}

	/**
	 * Returns whether mMap exists and shows a short toast when it does not; the toggle and spinner
	 * handlers return early on false.
	 */
	private boolean checkReady() {
		boolean res  = true;
		if (mMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT)
					.show();
			res = false;
		}
		return res;
	}

	/** Called when the Traffic checkbox is clicked. */
	public void onTrafficToggled(View view) {
		if (!checkReady()) {
			return;
		}
		// The clicked view is cast to CheckBox, so the view passed in must be one.
		mMap.setTrafficEnabled(((CheckBox) view).isChecked());
	}

	/** Called when the my location checkbox is clicked. */
	public void onMyLocationToggled(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.setMyLocationEnabled(((CheckBox) view).isChecked());
	}

	/**
	 * Called when an item in the layers Spinner is selected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The selected item's text picks the layer through setLayer.
		if (!checkReady()) {
			return;
		}
		Log.i("LDA", "item selected at position " + position + " with string "
				+ (String) parent.getItemAtPosition(position));
		setLayer((String) parent.getItemAtPosition(position));
	}

	/**
	 * Called when the nothing is selected.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Sets the map type to the layer named layerName.
	 * 
	 * @param layerName
	 *            Name of the layer
	 */
	private void setLayer(String layerName) {
		// Compares against string resources, so matching follows the current locale's texts; an
		// unknown name only logs and leaves the map type unchanged.
		if (layerName.equals(getString(R.string.normal))) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (layerName.equals(getString(R.string.hybrid))) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (layerName.equals(getString(R.string.satellite))) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equals(getString(R.string.terrain))) {
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else {
			Log.i("LDA", "Error setting layer with name " + layerName);
		}
	}

	/**
	 * Reacts only to a relative zoom change above 5% of the stored level. On such a zoom-in, the
	 * polyline and the circle are hidden and the circle's stroke turns blue, then green once the
	 * posted task runs. Example: from 10, a move to 10.4 (4%) leaves the baseline at 10, and a
	 * later move to 10.6 (6%) passes, hides both and makes 10.6 the baseline.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {

		float bearing = arg0.bearing;
		LatLng latlng = arg0.target;
		float tilt = arg0.tilt;
		float zoom = arg0.zoom;
		
		
		MyLog.v(this.getClass().getName(), "---- lastZoomLevel = "+lastZoomLevel);
		MyLog.v(this.getClass().getName(), "---- zoom = "+zoom);
		
		// A level of 0 or less means there is no baseline yet, and the first call only stores the
		// zoom.
		if (lastZoomLevel > 0.0f) {
			float diff = Math.abs(zoom - lastZoomLevel) / lastZoomLevel;
			if (diff > 0.05f) {
				if (zoom > lastZoomLevel) {
					mMutablePolyline.setVisible(false);
					circle.setVisible(false);
					circle.setStrokeColor(Color.BLUE);
					
					// Posted, so the green colour is set after this callback returns; any
					// exception from setting it is ignored.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								circle.setStrokeColor(Color.GREEN);
							} catch (Exception e) {
								
							}
							
						}
					});

					MyLog.v(this.getClass().getName(), "----mMutablePolyline.remove()");
				}
				// The baseline moves only once the threshold is passed, so small steps add up
				// against the older level until together they exceed 5%.
				lastZoomLevel = zoom;
			} 
		} else {
			lastZoomLevel = zoom;
		}
	
	}
	
}
