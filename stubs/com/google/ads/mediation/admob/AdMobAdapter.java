// Stand-in for the AdMob mediation adapter class (play-services-ads is not on Maven Central; the ad service is not
// rebuilt): only its class is named, as the key for the network extras of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
