// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not on Maven Central; the ad service is not rebuilt).
package com.google.android.gms.ads;

/**
 * The real class has more callbacks, such as onAdFailedToLoad.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
