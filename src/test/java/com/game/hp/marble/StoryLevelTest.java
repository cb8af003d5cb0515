/*
 * Plays one player's story run with PlayFlow's steps in name order, each test starting where the
 * previous one left the game. b waits for the level a chose, c wins it, d reloads the saved
 * progress, e goes on from c's result panel, and f jumps to the last level.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Input;
import com.teltatia.game2.GameScreen;

/** One player's story run: level select, level 1 won, level 2 lost, the last level's Next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryLevelTest extends PlayFlow {
	@BeforeClass
	public static void start() throws Exception {
		boot();
	}

	@Test
	public void a_storyModeOpensOnlyOpenLevelsOfTheShownRow() {
		openLevelSelect(0);
		swipe(400, 100); // row 2: level 13 is still locked
		tapSlot(0);
		frames(10);
		// On a locked slot the doors stay open and no toast is requested.
		assertTrue("a locked story level does nothing", onGame(() -> MainScreen.instance.doorOpening));
		assertFalse(requested("showToast"));
		swipe(100, 400); // back to row 1
		tapSlot(0);
		assertFalse("the doors close over the grid", onGame(() -> MainScreen.instance.doorOpening));
		assertEquals(0, (int) onGame(() -> hud().globalLevel));
		assertEquals(0, (int) onGame(() -> hud().mode));
	}

	@Test
	public void b_levelLoadsBehindTheDoorsAndRollsIn() {
		// The screen switches to the level while the fade runs, and the fade stays below 100 while
		// loading has only reached 50.
		until(300, () -> game.gameScreen.currentScreen == hud() && GameScreen.isFading);
		until(300, () -> game.gameScreen.loadingProgress >= 50);
		assertTrue("play waits for the loading bar", onGame(() -> GameScreen.fadeProgress < 100));
		untilRolling();
		assertTrue(onGame(() -> !GameScreen.isFading && GameScreen.fadeProgress == 100));
		assertEquals(1, (int) onGame(() -> hud().engines.length));
		assertTrue(onGame(() -> hud().engines[0].balls.size() > 0));
	}

	@Test
	public void c_winPaysCoinsOnceSubmitsAndUnlocks() {
		// A known maxChain feeds the coin sum checked below.
		run(() -> GameData.getInstance().maxChain = 5);
		clearBoard();
		until(600, () -> hud().state == 2);
		assertTrue(hud().won);
		assertTrue(requested("notifyEvents[[pass_level, level = 00]]"));
		until(200, () -> hud().resultDelay >= hud().resultDelayEnd);
		int coins = onGame(() -> MainScreen.instance.coins); // treasure coins of the bonus run are in
		int stars = onGame(() -> GameData.storyStars[Config.levelIds[0]]);
		assertTrue(stars >= 1 && stars <= 3);
		assertEquals("level 4 opens", 0, (int) onGame(() -> GameData.storyStars[Config.levelIds[3]]));
		// The payout is twice maxCombo × 2 + maxChain + gapCount × 3: with combo 1, chain 5 and no
		// gaps, that is 2 × 7 = 14 coins.
		int total = onGame(() -> GameData.getInstance().maxCombo * 2 + GameData.getInstance().maxChain
				+ GameData.getInstance().gapCount * 3);
		frames(60); // the panel settles, then stays
		assertEquals("paid once", coins + 2 * total, (int) onGame(() -> MainScreen.instance.coins));
		assertEquals(1, count("submitScore"));
	}

	@Test
	public void d_progressIsReadAgainAtTheNextStart() {
		int[] stars = onGame(() -> GameData.storyStars.clone());
		int coins = onGame(() -> MainScreen.instance.coins);
		MainScreen again = onGame(() -> {
			Arrays.fill(GameData.storyStars, -1);
			MainScreen fresh = new MainScreen(game.gameScreen);
			// The new screen only reads the save; instance goes back to the board's screen so
			// later tests keep using the live one.
			MainScreen.instance = game.gameScreen.board;
			return fresh;
		});
		assertEquals(coins, again.coins);
		assertTrue(coins > 0);
		assertEquals(Arrays.toString(stars), Arrays.toString(onGame(() -> GameData.storyStars.clone())));
	}

	@Test
	public void e_nextLevelLostReportsFailThenRestartAndBack() {
		// statButtons[6] is the result panel's Next, which starts level 2.
		tap((int) hud().statButtons[6].centerX(), (int) hud().statButtons[6].centerY());
		assertEquals(1, (int) onGame(() -> hud().globalLevel));
		untilRolling();
		chainToHole();
		until(600, () -> hud().state == 2);
		assertFalse(hud().won);
		assertTrue(requested("notifyEvents[[fail_level, 01]]"));
		untilResultShown();
		// A loss leaves level 2 at 0, the value c found for a newly opened level.
		assertEquals("a lost level keeps its stars", 0, (int) onGame(() -> GameData.storyStars[Config.levelIds[1]]));

		Object engines = onGame(() -> hud().engines);
		tap((int) hud().statButtons[4].centerX(), (int) hud().statButtons[4].centerY()); // RESTART
		untilRolling();
		// The engines arrays are compared as objects, because a restart must build new ones.
		assertNotSame("restart builds the level again", engines, onGame(() -> hud().engines));
		assertEquals(1, (int) onGame(() -> hud().globalLevel));
		chainToHole();
		untilResultShown();
		tap((int) hud().statButtons[5].centerX(), (int) hud().statButtons[5].centerY()); // BACK
		until(300, () -> game.gameScreen.currentScreen == MainScreen.instance && MainScreen.instance.state == 2);
		run(() -> { hud().setLevel(0, 1, 0); game.gameScreen.board.startLevel(); }); // level 1 again, for the next test
		untilRolling();
	}

	@Test
	public void f_nextOnTheLastLevelFinishesTheGame() {
		key(Input.Keys.T); // debug keys on
		// Debug keys act only between the two T presses; NUM_0 moves from the level set here to
		// the one after it, the game's last.
		run(() -> hud().setLevel(31, 10, 0));
		key(Input.Keys.NUM_0); // next level: the last one
		key(Input.Keys.T);
		assertEquals(GameData.maxLevel - 1, (int) onGame(() -> hud().globalLevel));
		untilRolling();
		clearBoard();
		untilResultShown();
		assertTrue(hud().won);
		tap((int) hud().statButtons[6].centerX(), (int) hud().statButtons[6].centerY());
		// Next on the last level asks for the congratulations toast, then returns to the level
		// grid.
		assertTrue(requested("showToast[Congratulations"));
		until(300, () -> game.gameScreen.currentScreen == MainScreen.instance && MainScreen.instance.state == 2);
	}
}
