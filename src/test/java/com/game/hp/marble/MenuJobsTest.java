/*
 * Menu jobs run in name order against one shared MainScreen, each starting at menu state 1 after
 * atMenu has backed out of anything left open; taps are canvas points of the buttons. z runs last
 * because the back key on the menu asks to exit.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.teltatia.game2.GameState;

/** Menu, shop, help and back-key jobs, tapped where UI_Cover/shop/help/UI_Levels put their boxes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest extends PlayFlow {
	static MainScreen menu;

	@BeforeClass
	public static void start() throws Exception {
		boot();
		// Waits up to 400 frames for the menu to exist and reach state 1.
		until(400, () -> MainScreen.instance != null && MainScreen.instance.state == 1);
		menu = MainScreen.instance;
	}

	/** Waits for the menu; backs out of a screen a failed test left open, never pressing back on the menu. */
	@Before
	public void atMenu() {
		// Up to 240 frames; every 80th frame still off the menu sends BACK, checked on the render
		// thread just before, so the menu itself never receives one.
		for (int i = 1; i <= 240 && onGame(() -> menu.state != 1); i++) {
			frames(1);
			if (i % 80 == 0)
				run(() -> { if (menu.state != 1) Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK); });
		}
		// A frame's state is read off the render thread here, which the loop above made stable.
		assertEquals(1, menu.state);
	}

	/** The sound and music flags are as given, and so is the save: reloading brings them back. */
	static void assertToggles(boolean sound, boolean music) {
		assertEquals(sound, GameState.soundOn);
		assertEquals(music, GameData.musicOn);
		// Flips both flags in memory, then reloads; getting the expected values back proves they
		// came from the save.
		run(() -> { GameState.soundOn = !sound; GameData.musicOn = !music; MainScreen.instance.loadProgress(); });
		assertEquals(sound, GameState.soundOn);
		assertEquals(music, GameData.musicOn);
	}

	@Test
	public void a_helpOpensAndCloses() {
		tap(240, 660);
		until(50, () -> menu.state == 4);
		tap(415, 155);
		until(100, () -> menu.state == 1);
	}

	@Test
	public void b_shopUpgradeCostsCoinsAndIsSaved() {
		// Enough coins for any price, and the first upgrade reset, so its first price applies.
		run(() -> { menu.coins = 10000; GameData.upgradeLevels[0] = 0; });
		int price = GameData.upgradePrices[0][0];
		tap(240, 470);
		until(50, () -> menu.state == 3);
		tap(390, 200);
		assertEquals(10000 - price, menu.coins);
		assertEquals(1, GameData.upgradeLevels[0]);
		// Zeroes both values in memory, then reloads, so they can only come back from the save.
		run(() -> { menu.coins = 0; GameData.upgradeLevels[0] = 0; menu.loadProgress(); });
		assertEquals(10000 - price, menu.coins);
		assertEquals(1, GameData.upgradeLevels[0]);

		// With no coins the same tap asks the platform for the shop dialog, and the level must
		// stay at 1.
		run(() -> menu.coins = 0);
		tap(390, 200);
		assertTrue(requested("showEnterShopDialog"));
		assertEquals(1, GameData.upgradeLevels[0]);
		tap(420, 100);
	}

	@Test
	public void c_coinPacksAskThePlatform() {
		tap(240, 470);
		until(50, () -> menu.state == 3);
		tap(360, 680);
		until(100, () -> menu.state == 6);
		tap(130, 360);
		assertTrue(requested("buy[2]"));
		tap(350, 500);
		assertTrue(requested("getFreeCoins"));
		tap(420, 100);
		until(100, () -> menu.state == 3);
		tap(420, 100);
	}

	@Test
	public void d_rateShareAndSignInAskThePlatform() {
		tap(240, 560);
		assertTrue(requested("showRate"));
		tap(148, 660);
		assertTrue(requested("shareGame"));
		tap(56, 660);
		assertTrue(requested("signIn[true]"));
		assertEquals(1, menu.state);
	}

	@Test
	public void e_soundAndMusicTogglesAreSaved() {
		// Starts from whatever the flags are now and ends with both restored, so the saved state
		// doesn't matter.
		boolean sound = GameState.soundOn, music = GameData.musicOn;
		tap(332, 660);
		assertToggles(!sound, music);
		tap(424, 660);
		assertToggles(!sound, !music);
		tap(332, 660);
		tap(424, 660);
		assertToggles(sound, music);
	}

	@Test
	public void f_backKeyReturnsToTheMenu() {
		tap(240, 660);
		until(50, () -> menu.state == 4);
		key(Input.Keys.BACK);
		until(100, () -> menu.state == 1);

		tap(240, 470);
		until(50, () -> menu.state == 3);
		tap(360, 680);
		until(100, () -> menu.state == 6);
		key(Input.Keys.BACK);
		until(100, () -> menu.state == 3);
		key(Input.Keys.BACK);
		until(100, () -> menu.state == 1);

		openLevelSelect(0);
		key(Input.Keys.BACK);
		until(200, () -> menu.state == 1);
	}

	/** Slip 6: the sound played where the level-select doors meet must be a name SoundAliases knows. */
	@Test
	public void g_levelSelectDoorSoundsResolve() {
		openLevelSelect(0);
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// An auto-flushing stream captures everything the game prints while the doors close;
		// finally restores System.out even if the wait fails.
		System.setOut(new PrintStream(seen, true));
		try {
			tap(70, 755);
			until(200, () -> menu.state == 1);
		} finally {
			System.setOut(out);
		}
		// The captured output is the failure message, so a failing run shows what was printed.
		assertFalse(seen.toString(), seen.toString().contains("empty file:door"));
	}

	/** Last: the back key on the menu exits the app. */
	@Test
	public void z_backKeyOnTheMenuExits() {
		// Only keyDown is sent; the request is logged during that call.
		run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
		assertTrue(requested("exitGame"));
	}
}
