/*
 * Calls from the game to the host platform for ads, sharing, scores, sign-in, purchases and exit;
 * MarbleGame calls init in its constructor.
 */
package com.game.hp.marble;

public interface PlatformBridge {
	void showToast(final String message);

	void showBannerAd(final boolean show);

	void showRate();

	void showInterstitialAd();

	void getFreeCoins();

	void shareGame();

	void exitGame();

	void notifyEvents(String[] events);

	void submitScore(final int score);

	void signIn(final boolean show);

	void showEnterShopDialog(final String message);

	void hideLogo();

	void buy(final int selectedItem);

	void init();

	void laterInit();
}
