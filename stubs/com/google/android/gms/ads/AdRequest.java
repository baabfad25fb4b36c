/*
 * Stand-in for Google Play services' AdRequest: the error codes an AdListener gets and a request
 * carrying its network extras.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<NetworkExtras> networkExtras;

	private AdRequest(Builder builder) {
		networkExtras = Collections.unmodifiableList(new ArrayList<NetworkExtras>(builder.networkExtras));
	}

	public static final class Builder {
		private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

		public Builder addNetworkExtras(NetworkExtras extras) {
			// Extras are appended, so two of one class are both kept; the SDK keys them by class,
			// a later one replacing the earlier.
			networkExtras.add(extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
