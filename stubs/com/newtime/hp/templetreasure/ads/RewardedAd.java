// Stand-in for a rewarded video ad ("watch an ad for free coins"; an ad service is not rebuilt): it gives no reward.
package com.newtime.hp.templetreasure.ads;

public class RewardedAd {
	/** Shows the ad and returns the coins it rewards. */
	public int show() {
		return 0;
	}
}
