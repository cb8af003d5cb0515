/*
 * Pause jobs in play on the first slot of the first row, run in name order against one shared hud.
 * @Before resumes anything a test left paused and waits for state 0; z leaves play, so it must
 * stay last.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Objects;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Input;
import com.game.hp.marble.core.RollEngine;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.sprite.SpriteSheet;

/** Pause panel, back key and debug keys in play, on level 1-1 of story mode. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseJobsTest extends PlayFlow {
	static MarbleGameScreen hud;

	@BeforeClass
	public static void start() throws Exception {
		boot();
		openLevelSelect(0);
		tapSlot(0);
		// hud is taken once the slot has been tapped, then the wait lasts until it is the current
		// screen and no fade is running.
		hud = game.gameScreen.hud;
		until(600, () -> game.gameScreen.currentScreen == hud && !GameScreen.isFading);
	}

	@Before
	public void playing() {
		// A test that failed while paused would otherwise leave every later test paused.
		if (onGame(() -> hud.state == 1))
			resume();
		until(100, () -> hud.state == 0);
	}

	static void pause() {
		tap(432, 42);
		// The pause must show before the tap's last frames end, with no extra waiting.
		assertEquals(1, hud.state);
	}

	static void resume() {
		tap(240, 270);
		until(60, () -> hud.state == 0);
	}

	@Test
	public void a_pauseAndResume() {
		pause();
		frames(5);
		assertEquals(1, hud.state);
		resume();
	}

	@Test
	public void b_restartReloadsTheLevel() {
		// Restart is detected by identity: reloading replaces the engines array.
		RollEngine[] before = hud.engines;
		pause();
		tap(240, 350);
		assertEquals(0, hud.state);
		assertNotSame(before, hud.engines);
	}

	@Test
	public void c_soundAndMusicTogglesAreSaved() {
		boolean sound = GameState.soundOn, music = GameData.musicOn;
		pause();
		tap(150, 530);
		MenuJobsTest.assertToggles(!sound, music);
		tap(330, 530);
		MenuJobsTest.assertToggles(!sound, !music);
		tap(150, 530);
		tap(330, 530);
		MenuJobsTest.assertToggles(sound, music);
		resume();
	}

	@Test
	public void d_everyFourthPauseShowsAnInterstitial() {
		// The counter is reset so the count is known: only the fourth pause shows an ad; e.g.
		// before = 3 stays 3 for pauses 1 to 3, then becomes 4.
		run(() -> hud.interstitialCounter = 0);
		int before = count("showInterstitialAd");
		for (int i = 1; i <= 4; i++) {
			pause();
			assertEquals("pause " + i, i == 4 ? before + 1 : before, count("showInterstitialAd"));
			resume();
		}
	}

	@Test
	public void e_backKeyPausesAndResumes() {
		key(Input.Keys.BACK);
		assertEquals(1, hud.state);
		key(Input.Keys.BACK);
		until(60, () -> hud.state == 0);
	}

	@Test
	public void f_debugKeysNeedTheCheatToggle() {
		int level = hud.globalLevel;
		// Cheats off first, so key 0 must do nothing; T turns them on, 0 then moves to the next
		// level and 9 reloads the engines, and the last T turns them off for later tests.
		run(() -> GameData.cheatsEnabled = false);
		key(Input.Keys.NUM_0);
		assertEquals(level, hud.globalLevel);
		key(Input.Keys.T);
		assertTrue(GameData.cheatsEnabled);
		key(Input.Keys.NUM_0);
		assertEquals(level + 1, hud.globalLevel);
		RollEngine[] before = hud.engines;
		key(Input.Keys.NUM_9);
		assertNotSame(before, hud.engines);
		key(Input.Keys.T);
		assertFalse(GameData.cheatsEnabled);
	}

	/** Last: leaves play. */
	@Test
	public void z_menuGoesBackToLevelSelect() {
		// Taken before leaving, so returning to the menu must not load its art a second time.
		int covers = onGame(() -> refs("UI_Cover"));
		pause();
		tap(240, 430);
		until(100, () -> game.gameScreen.currentScreen == MainScreen.instance);
		assertEquals(2, MainScreen.instance.state);
		assertEquals("the menu's art is held once", covers, (int) onGame(() -> refs("UI_Cover")));
		onGame(() -> { // every player of a sheet, 25 of UI_Levels, holds a slot of it
			// loadedSets, loadedNames and refCounts line up by index, looked up by the sheet's
			// full path.
			SpriteSheet levels = AnimationPlayer.loadedSets.get(AnimationPlayer.loadedNames.indexOf(GameConfig.resPath + "UI_Levels.bin"));
			// Every player holding the sheet fills one slot, so non-null slots must equal the
			// sheet's reference count.
			assertEquals(refs("UI_Levels"), Arrays.stream(levels.slots).filter(Objects::nonNull).count());
			return null;
		});
	}

	static int refs(String sheet) {
		// Reads a sheet's reference count by the same path rule the game uses: resPath, then the
		// name, then ".bin".
		return AnimationPlayer.refCounts.get(AnimationPlayer.loadedNames.indexOf(GameConfig.resPath + sheet + ".bin"));
	}
}
