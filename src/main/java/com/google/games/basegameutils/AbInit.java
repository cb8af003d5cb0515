package com.google.games.basegameutils;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.newtime.hp.templetreasure.AndroidLauncher;

/**
 * Helper that creates and loads the banner and interstitial ad units.
 */
public class AbInit {

    /**
     * The flags below are public and static, so any class can read or set them.
     */
    public static boolean adsEnabled=true;
    public static AdView bannerAd;

    static InterstitialAd interstitialAd;

    public static boolean interstitialShown=false;
    public static boolean adRequested=false;

    /**
     * Adds banner ad to screen and returns the ad object
     *
     * @return the banner, or null if it could not be created
     */
    public static AdView showBanner(Activity activity, final RelativeLayout layout){
        // Stays null unless every step succeeds, so a failure at any point returns null.
        AdView  adView = null ;
        try
        {
            bannerAd = new AdView(activity);

            bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            bannerAd.setAdSize(AdSize.BANNER);

            // Aligning to both parent sides makes the banner span the full width whatever its own
            // width. The bottom rule pins it to the bottom edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bannerAd.setLayoutParams(lp);

            // With "npa" set, the one request carries the launcher's extras for the AdMob adapter
            if ("1".equals(AndroidLauncher.extras.getString("npa"))) {
                bannerAd.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AndroidLauncher.extras)
                        .build());
            } else {
                bannerAd.loadAd(new AdRequest.Builder().build());
            }

            layout.addView(bannerAd);

            // Asks the parent to lay out again once the banner has content to measure.
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    layout.requestLayout();
                }
            });
            adView=bannerAd;

        }
        catch(Exception e)
        {
            // Any exception while building or loading is logged and swallowed, and the caller gets
            // null.
            Log.e("error :","get ad error. ");
        }
        return adView;
    }


    /** Creates the interstitial ad and starts loading it.
     * @return - the instantiated ad, or null if it could not be created
     */
    public static InterstitialAd showInterstitial(Activity activity){
        InterstitialAd  ia = null ;

        try
        {
            // The static field is set first because loadInterstitialAd reads it, not the local.
            interstitialAd = new InterstitialAd(activity);

            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");


            loadInterstitialAd();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialShown = true;
                    // Load the next interstitial, with the launcher's extras when npa is set.
                    loadInterstitialAd();
                }
            });

            ia = interstitialAd;
        }
        catch(Exception e)
        {
            Log.e("error :","get ad error. ");
        }
        return ia;
    }


    /**
     * Requires interstitialAd to be set already. It builds a plain request, or one that passes the
     * launcher's extras to the AdMob adapter.
     */
    static void loadInterstitialAd ()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Calling equals on the literal means a missing npa key counts as off instead of throwing.
        if ("1".equals(AndroidLauncher.extras.getString("npa")))
            {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AndroidLauncher.extras)
                        .build();
            }

        interstitialAd.loadAd(adRequest);
    }


}
