/*
 * Stand-in for Google Play services' ConnectionResult (the library is served by no registry).
 * It carries the error code of a failed connection.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
