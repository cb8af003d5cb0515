/*
 * Builds AndroidLauncher through Robolectric's activity lifecycle before each test and calls its
 * PlatformBridge methods directly. It checks the views, toasts, ad calls, started intents, coin
 * changes and finishing they cause. Two shadows make the start possible without GL:
 * AndroidGraphics reports GL ES 2 support, and MainScreen becomes a bare object whose saveProgress
 * only counts calls.
 */
package com.newtime.hp.templetreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.game.hp.marble.GameScreen;
import com.game.hp.marble.MainScreen;
import com.google.android.gms.ads.AdListener;
import com.google.games.basegameutils.AbInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts AndroidLauncher as Android does and checks its layout and its PlatformBridge calls. The GL surface does
 * not render here: Robolectric has no EGL and the host's libgdx natives are not loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidLauncherTest.ShadowAndroidGraphics.class, AndroidLauncherTest.ShadowMainScreen.class })
public class AndroidLauncherTest {

	/**
	 * Robolectric has no EGL: its natives are missing, and the javax.microedition.khronos classes load outside
	 * Robolectric's sandbox, so they cannot be shadowed. libGDX's start-up question "does EGL offer a GL ES 2
	 * config?" (AndroidGraphics.checkGL20) is answered yes; the GL thread then waits for a surface that never comes.
	 */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	/**
	 * The menu screen loads its art and its save reads the game's fonts, which need the GL this test lacks: a
	 * bare menu screen (only its coins) that counts its saves.
	 */
	@Implements(className = "com.game.hp.marble.MainScreen", isInAndroidSdk = false)
	public static class ShadowMainScreen {
		/**
		 * Counts saveProgress calls; the purchase test reads it before and after a paid buy.
		 */
		static int saves;

		@Implementation
		protected void __constructor__(GameScreen game) {
		}

		@Implementation
		protected void saveProgress() {
			saves++;
		}
	}

	private AndroidLauncher launcher;

	@Before
	public void start() {
		// Set before the activity is built, since building it starts libGDX.
		GdxNativesLoader.disableNativesLoading = true; // no System.loadLibrary("gdx"): nothing here draws
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	}

	@Test
	public void laysOutTheGameViewAndTheBanner() {
		// The content view's first child is the launcher's root layout.
		ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof RelativeLayout);
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		assertSame(launcher.banner, layout.getChildAt(1));
		// The banner's bottom at the layout's full height puts it on the bottom edge.
		assertEquals(layout.getHeight(), launcher.banner.getBottom());
	}

	@Test
	public void showsToastBannerAndInterstitial() {
		launcher.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		launcher.showBannerAd(false);
		assertEquals(View.GONE, launcher.banner.getVisibility());
		launcher.showBannerAd(true);
		assertEquals(View.VISIBLE, launcher.banner.getVisibility());

		launcher.showInterstitialAd(); // the stand-in's ad closes at once
		assertTrue(AbInit.interstitialShown);

		boolean[] closed = { false };
		// With a listener set, the same show call reaches onAdClosed before it returns.
		launcher.interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				closed[0] = true;
			}
		});
		launcher.showInterstitialAd();
		assertTrue(closed[0]);
	}

	@Test
	public void startsRateAndShare() {
		launcher.showRate();
		Intent rate = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + launcher.getPackageName(), rate.getDataString());

		launcher.shareGame();
		Intent share = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text must end with the id parameter naming this package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + launcher.getPackageName()));
	}

	@Test
	public void buyCreditsOnlyAPaidPack() {
		MainScreen.instance = new MainScreen(null);
		// Without a paid purchase, neither buy nor free coins change the coins or save.
		launcher.buy(0);
		launcher.getFreeCoins();
		assertEquals(0, MainScreen.instance.coins);
		assertEquals(0, ShadowMainScreen.saves);

		launcher.billing.setPaid(true);
		// Once billing reports paid, pack 0 adds 3000 coins and saves once.
		launcher.buy(0);
		assertEquals(3000, MainScreen.instance.coins);
		assertEquals(1, ShadowMainScreen.saves);
	}

	@Test
	public void exitFinishes() {
		launcher.exitGame();
		assertTrue(launcher.isFinishing());
	}
}
