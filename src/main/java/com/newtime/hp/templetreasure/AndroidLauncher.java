/*
 * Runs the marble game as an Android activity. onCreate stacks the libGDX game view and a banner
 * in one layout and creates the interstitial; after that, the game's platform requests arrive here
 * from its render thread. Requests that touch views or dialogs are posted to the UI thread.
 * Purchases and rewarded ads add coins to MainScreen's purse and save, and sign-in, score
 * submission and billing go to their helper objects.
 */
package com.newtime.hp.templetreasure;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.game.hp.marble.MainScreen;
import com.game.hp.marble.MarbleGame;
import com.game.hp.marble.PlatformBridge;
import com.game.hp.marble.data.Labels;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.games.basegameutils.AbInit;
import com.newtime.hp.templetreasure.ads.RewardedAd;
import com.newtime.hp.templetreasure.billing.Billing;
import com.newtime.hp.templetreasure.signin.SignIn;

import java.util.Arrays;

/**
 * The Android start: runs MarbleGame in a libGDX view with the banner over its bottom edge, and does the game's
 * platform calls. The game calls them from its GL thread, so anything that touches views runs on the UI thread.
 */
public class AndroidLauncher extends AndroidApplication implements PlatformBridge {
	private static final String TAG = "AndroidLauncher";

	/** The launch intent's extras (never null); AbInit reads "npa" (non-personalised ads) from them. */
	public static Bundle extras = new Bundle();

	AdView banner;
	InterstitialAd interstitial;
	final Billing billing = new Billing();
	final RewardedAd rewardedAd = new RewardedAd();
	final SignIn signIn = new SignIn();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced on every onCreate, with an empty Bundle when the intent carries no extras, so
		// readers never see null.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		RelativeLayout layout = new RelativeLayout(this);
		// The game view is added first and fills the layout; only then is the layout handed to
		// AbInit for the banner.
		layout.addView(initializeForView(new MarbleGame(this)), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		banner = AbInit.showBanner(this, layout);
		interstitial = AbInit.showInterstitial(this);
		setContentView(layout);
	}

	@Override
	public void showToast(final String message) {
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
	}

	@Override
	public void showBannerAd(final boolean show) {
		runOnUiThread(() -> {
			// banner can be null, so the check keeps a missing banner from failing; GONE also
			// removes its space from the layout.
			if (banner != null)
				banner.setVisibility(show ? View.VISIBLE : View.GONE);
		});
	}

	@Override
	public void showRate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public void showInterstitialAd() {
		runOnUiThread(() -> {
			// An interstitial that has not loaded yet is skipped, not queued.
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
		});
	}

	/** The rewarded ad's coins, if it gives any, go to the player like a bought pack. */
	@Override
	public void getFreeCoins() {
		int reward = rewardedAd.show();
		// A zero reward adds nothing.
		if (reward > 0)
			addCoins(reward);
	}

	@Override
	public void shareGame() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// Shares this package's store page as plain text, built from the running app's package
		// name.
		share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(share);
	}

	@Override
	public void exitGame() {
		finish();
	}

	@Override
	public void notifyEvents(String[] events) {
		Log.i(TAG, "event " + Arrays.toString(events));
	}

	@Override
	public void submitScore(final int score) {
		// Scores from a player who is not signed in are dropped.
		if (signIn.isSignedIn())
			signIn.submitScore(score);
	}

	@Override
	public void signIn(final boolean show) {
		// show false does nothing; there is no sign-out here.
		if (show)
			signIn.signIn();
	}

	@Override
	public void showEnterShopDialog(final String message) {
		// A null listener on the OK button only closes the dialog.
		runOnUiThread(() -> new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show());
	}

	/** Nothing to hide: this start shows no logo over the game view. */
	@Override
	public void hideLogo() {
	}

	/**
	 * Buys coin pack selectedItem (0-4 in the coin panel); a paid pack adds the coins its label starts with
	 * (Labels.coinPacks, "3000 coins").
	 */
	@Override
	public void buy(final int selectedItem) {
		if (billing.purchase(selectedItem))
			addCoins(Integer.parseInt(Labels.coinPacks[selectedItem].split(" ")[0]));
		else
			Log.i(TAG, "coin pack " + selectedItem + " not paid");
	}

	/** Nothing to set up before the game: the ads are set up in onCreate. */
	@Override
	public void init() {
	}

	/** Nothing to set up later: the ads are set up in onCreate. */
	@Override
	public void laterInit() {
	}

	/** Credits the coins to the menu's purse and saves them, as the shop does. */
	void addCoins(int coins) {
		MainScreen.instance.coins += coins;
		// Saved straight away so the coins are kept after the app closes; MainScreen.instance must
		// already exist.
		MainScreen.instance.saveProgress();
	}
}
