/*
 * Stand-in for Google Play services' AdView. No ad network can be reached from here, so a load
 * serves no ad: it reports ERROR_CODE_NO_FILL to the listener (on the main thread, as the SDK
 * does) and the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adSize == null || adUnitId == null)
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		post(new Runnable() {
			public void run() {
				if (adListener != null)
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	/** No ad is shown, so there is no refresh to pause. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
