/*
 * Stand-in for Google Play services' LocationClient (the library is served by no registry).
 * The fused provider is not available here: the updates come from the device's LocationManager,
 * GPS for high accuracy when it is on, otherwise the network provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnected = false;

	/**
	 * The failure listener is dropped and never called, unlike the library's client, which reports
	 * a failed connection to it.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
	}

	/** Connects and reports onConnected later on the main thread, as the service does. */
	public void connect() {
		if (mConnected)
			return;
		// isConnected turns true at once, before onConnected runs; the library gives false until
		// connected.
		mConnected = true;
		mHandler.post(new Runnable() {
			public void run() {
				if (mConnected)
					mConnectionCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		for (android.location.LocationListener l : mListeners.values())
			mLocationManager.removeUpdates(l);
		mListeners.clear();
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!mConnected)
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		String provider = null;
		if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				&& mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		// With no provider on, the request is dropped, and no updates come if one is later turned
		// on.
		if (provider == null)
			return;
		removeLocationUpdates(listener);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, platformListener);
		mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0.0f, platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null)
			mLocationManager.removeUpdates(platformListener);
	}
}
