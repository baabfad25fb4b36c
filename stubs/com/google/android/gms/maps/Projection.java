/*
 * Stand-in for Maps v2's Projection (Play services are served by no registry).
 * Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition mCamera;
	private final int mWidth, mHeight;
	private final double mWorld;

	Projection(CameraPosition camera, int width, int height, float density) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
		mWorld = worldSize(camera.zoom, density);
	}

	public LatLng fromScreenLocation(Point point) {
		double mx = mercatorX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / mWorld;
		double my = mercatorY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / mWorld;
		return new LatLng(latitude(my), mx * 360 - 180);
	}

	public Point toScreenLocation(LatLng location) {
		double x = (mercatorX(location.longitude) - mercatorX(mCamera.target.longitude)) * mWorld;
		double y = (mercatorY(location.latitude) - mercatorY(mCamera.target.latitude)) * mWorld;
		return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
	}

	static double worldSize(float zoom, float density) {
		return 256 * density * Math.pow(2, zoom);
	}

	/** 0 at 180° west, 1 at 180° east. */
	static double mercatorX(double lon) {
		return (lon + 180) / 360;
	}

	/** 0 at the north edge of the world, 1 at the south edge. */
	static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}
}
