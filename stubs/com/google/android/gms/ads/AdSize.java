/*
 * Stand-in for Google Play services' AdSize (the SDK is served by no registry): a banner size in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
