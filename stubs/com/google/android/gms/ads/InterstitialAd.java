// Stand-in for Google Mobile Ads' InterstitialAd, the API before play-services-ads 20 (not on Maven Central; the ad
// service is not rebuilt): a request "loads" at once with no ad, and show() ends at once, as if the player closed it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Never calls onAdLoaded, unlike the real class once its ad arrives.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdClosed();
	}
}
