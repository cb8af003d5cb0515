/*
 * Starts the game on the desktop in a fixed, unresizable 480x800 window and answers every platform
 * request by logging it; only exitGame does more, closing the application.
 */
package com.game.hp.marble;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: the game in a 480x800 window. The bridge does the host's part only: it logs each
 * request, and exitGame exits.
 */
public class DesktopLauncher implements PlatformBridge {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Marble");
		config.setWindowedMode(480, 800);
		config.setResizable(false);
		// The launcher itself is the PlatformBridge that the game receives.
		new Lwjgl3Application(new MarbleGame(new DesktopLauncher()), config);
	}

	private void log(String request, Object... args) {
		// Before libGDX has set Gdx.app the request is silently dropped; deepToString prints array
		// arguments, e.g. showBannerAd(true) logs showBannerAd[true].
		if (Gdx.app != null)
			Gdx.app.log("PlatformBridge", request + Arrays.deepToString(args));
	}

	public void showToast(String message) { log("showToast", message); }
	public void showBannerAd(boolean show) { log("showBannerAd", show); }
	public void showRate() { log("showRate"); }
	public void showInterstitialAd() { log("showInterstitialAd"); }
	public void getFreeCoins() { log("getFreeCoins"); }
	public void shareGame() { log("shareGame"); }
	public void exitGame() { log("exitGame"); Gdx.app.exit(); }
	/**
	 * The cast passes the array as one argument instead of as the varargs array itself, so events
	 * a and b log as notifyEvents[[a, b]].
	 */
	public void notifyEvents(String[] events) { log("notifyEvents", (Object) events); }
	public void submitScore(int score) { log("submitScore", score); }
	public void signIn(boolean show) { log("signIn", show); }
	public void showEnterShopDialog(String message) { log("showEnterShopDialog", message); }
	public void hideLogo() { log("hideLogo"); }
	public void buy(int selectedItem) { log("buy", selectedItem); }
	public void init() { log("init"); }
	public void laterInit() { log("laterInit"); }
}
