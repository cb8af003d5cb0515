package com.game.hp.marble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.teltatia.assets.SoundAliases;
import com.teltatia.assets.SoundPlayer;

/** One player's challenge run: locks, the clock, a star on the way, the round's end and its records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeLevelTest extends PlayFlow {
	/**
	 * boot only starts the game the first time in a JVM; every class shares that instance.
	 */
	@BeforeClass
	public static void start() throws Exception {
		boot();
	}

	@Test
	public void a_levelWithoutStoryStarsToastsAndAStarredOneOpens() {
		openLevelSelect(1);
		tapSlot(0); // open in story mode, but no star yet
		frames(5);
		assertTrue(requested("showToast[Please finish this level in story mode first."));
		assertTrue("no level starts", onGame(() -> MainScreen.instance.doorOpening));
		// Marks the level behind index 12 as finished in story mode; the swipe and tap then reach
		// its slot, which now opens at globalLevel 12 in mode 1.
		run(() -> GameData.storyStars[Config.levelIds[12]] = 1);
		swipe(400, 100);
		tapSlot(0);
		assertFalse(onGame(() -> MainScreen.instance.doorOpening));
		assertEquals(12, (int) onGame(() -> hud().globalLevel));
		assertEquals(1, (int) onGame(() -> hud().mode));
	}

	@Test
	public void b_clockRunsDownFromThreeMinutes() throws Exception {
		untilRolling();
		// timer is private in MarbleGameScreen, so it is read by reflection, always inside onGame
		// on the render thread.
		Field timer = MarbleGameScreen.class.getDeclaredField("timer");
		timer.setAccessible(true);
		int before = onGame(() -> get(timer));
		// The clock must sit above 6000 and at most 7200 once play runs, then drop by at least one
		// per frame drawn.
		assertTrue(before <= 7200 && before > 6000);
		frames(40);
		assertTrue(onGame(() -> get(timer)) <= before - 40);
		assertEquals(0, hud().state);
	}

	@Test
	public void c_passingTheFirstScoreAddsAStarAndSavesIt() throws Exception {
		int levelId = onGame(() -> hud().levelId);
		// The sound is found by its full path, built the same way the game builds it; summing both
		// playTimes counters gives a baseline to compare later.
		int sound = Arrays.asList(SoundPlayer.paths).indexOf(
				com.teltatia.game2.GameConfig.soundPath + SoundAliases.lookup(SoundAliases.table, "staradd") + ".mp3");
		long played = onGame(() -> SoundPlayer.playTimes[sound][0] + SoundPlayer.playTimes[sound][1]);
		run(() -> {
			// Deleting the save first means its later existence proves a fresh write.
			SAVE.delete();
			// Just past this level's first threshold, so exactly one star is earned.
			GameData.getInstance().scoreTotal = Config.levelThresholds[0][levelId] + 10;
		});
		until(5, () -> GameData.starCount == 1);
		assertTrue("staradd", onGame(() -> SoundPlayer.playTimes[sound][0] + SoundPlayer.playTimes[sound][1]) > played);
		assertEquals(1, GameData.challengeStars[levelId]);
		// The save may be written some frames after the star appears.
		until(400, SAVE::exists);
		try (DataInputStream in = new DataInputStream(new FileInputStream(SAVE))) {
			// The read assumes a 4-byte header, 8 bytes per level, and challenge stars in the
			// level's second int; e.g. levelId 3 skips 4 + 24 + 4 = 32 bytes.
			in.skipBytes(4 + 8 * levelId + 4);
			assertEquals("saved challenge stars", 1, in.readInt());
		}
	}

	@Test
	public void d_roundEndsAtZeroAndKeepsTheTopThree() {
		int levelId = onGame(() -> hud().levelId);
		// 2000 over the third threshold, so all three stars are earned.
		int score = Config.levelThresholds[2][levelId] + 2000;
		run(() -> GameData.getInstance().scoreTotal = score);
		chainToHole(); // in challenge mode the chain at the hole runs the clock out
		until(600, () -> hud().state == 2);
		untilResultShown();
		assertTrue(hud().won);
		assertEquals(3, GameData.starCount);
		assertEquals(3, GameData.challengeStars[levelId]);
		// Three scores per level start at levelId * 3, best first; the new score must head the
		// list.
		assertArrayEquals(new int[] { score, Config.levelThresholds[2][levelId], Config.levelThresholds[1][levelId] },
				onGame(() -> Arrays.copyOfRange(GameData.challengeScores, levelId * 3, levelId * 3 + 3)));
	}

	/**
	 * Reads an int field of the current hud; it must run on the render thread, and an access
	 * failure becomes an assertion error.
	 */
	static int get(Field f) {
		try {
			return f.getInt(hud());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
