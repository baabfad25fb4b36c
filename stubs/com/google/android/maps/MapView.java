/*
 * Stand-in for the old Maps add-on's MapView (the add-on is served by no registry).
 * A plain view that keeps its overlays, centre and zoom, projects positions with the Web Mercator
 * formulas and offers a tap to its overlays, topmost first; it draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MAX_ZOOM = 21;
	/** Size of the world in pixels at zoom 0. */
	static final double TILE = 256;

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private boolean mBuiltInZoomControls, mStreetView, mTraffic, mSatellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public MapController getController() {
		return mController;
	}

	public void setStreetView(boolean on) {
		mStreetView = on;
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				double world = TILE * Math.pow(2, mZoom);
				double x = (mercatorX(in.getLongitudeE6() / 1E6) - mercatorX(mCenter.getLongitudeE6() / 1E6)) * world;
				double y = (mercatorY(in.getLatitudeE6() / 1E6) - mercatorY(mCenter.getLatitudeE6() / 1E6)) * world;
				Point p = out != null ? out : new Point();
				p.set((int) Math.round(width() / 2.0 + x), (int) Math.round(height() / 2.0 + y));
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				double world = TILE * Math.pow(2, mZoom);
				double mx = mercatorX(mCenter.getLongitudeE6() / 1E6) + (x - width() / 2.0) / world;
				double my = mercatorY(mCenter.getLatitudeE6() / 1E6) + (y - height() / 2.0) / world;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((mx * 360 - 180) * 1E6));
			}
		};
	}

	/** A tap goes to the overlays, the last added first, until one handles it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	static double mercatorX(double lon) {
		return (lon + 180) / 360;
	}

	static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** The width, or the screen's before the first layout. */
	int width() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int height() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}
}
