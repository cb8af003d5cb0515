/*
 * Shared steps for the story-flow tests, driving the booted game only through taps, drags and its
 * own state fields. openLevelSelect walks the menu to the level grid, and tapSlot and swipe pick
 * and scroll levels. clearBoard or chainToHole set up a win or a loss, which the game then detects
 * itself. Every step ends on a polled condition or a frame count, so callers chain them in play
 * order.
 */
package com.game.hp.marble;

import java.io.File;

import com.game.hp.marble.core.Ball;
import com.game.hp.marble.core.RollEngine;

/** Menu and play steps the job tests share; every outcome still comes from the game's own code. */
abstract class PlayFlow extends GameHarness {
	static final File SAVE = new File("potato/zuma0/zuma_game1");


	static MarbleGameScreen hud() {
		return game.gameScreen.hud;
	}

	/** Menu, START, then the stone's mode button (0 story, 1 challenge) until the level grid shows. */
	static void openLevelSelect(int mode) {
		until(600, () -> MainScreen.instance != null && MainScreen.instance.state == 1);
		frames(30);
		tap(240, 380);
		until(200, () -> MainScreen.instance.state == 5);
		// The mode button is tapped up to 20 times, 20 frames apart, until state 2 is read on the
		// game thread, so a tap that falls before the menu answers is simply repeated.
		for (int i = 0; i < 20 && onGame(() -> MainScreen.instance.state) != 2; i++) {
			tap(240, mode == 0 ? 340 : 460);
			frames(20);
		}
		until(200, () -> MainScreen.instance.state == 2 && MainScreen.instance.doorSlide >= 400);
	}

	/** Level-grid slot i (0..11) of the shown row. */
	static void tapSlot(int i) {
		// Three columns 150 apart from x 90 and rows 140 apart from y 170: slot 4 is column 1, row
		// 1, the point (240, 310).
		tap(90 + 150 * (i % 3), 170 + 140 * (i / 3));
	}

	/** A finger dragged across the grid: to the left shows the next row, to the right the previous. */
	static void swipe(int fromX, int toX) {
		touchDown(fromX, 450);
		frames(2);
		drag((fromX + toX) / 2, 450);
		frames(2);
		drag(toX, 450);
		frames(2);
		touchUp(toX, 450);
		frames(30);
	}

	/** Until the loaded level is played and its chain has rolled in. */
	static void untilRolling() {
		until(900, () -> game.gameScreen.currentScreen == hud() && hud().state == 0 && hud().rollContext != null
				&& hud().rollContext.state == RollEngine.EngineState.NormalState);
	}

	/** Every ball of the level is spent and none is left: the game's own win check follows. */
	static void clearBoard() {
		run(() -> {
			for (RollEngine e : hud().engines) {
				// Zero capacity leaves no balls still to come, so with the lists emptied as well
				// the win check sees a finished level.
				e.levelConfig.setCapacity(0);
				e.balls.clear();
			}
		});
	}

	/** The chain is pushed past the hole: the game's own end-of-track check follows. */
	static void chainToHole() {
		run(() -> {
			for (RollEngine e : hud().engines)
				for (Ball b : e.balls)
					b.setValue(e.track.getPointCount() + 5);
		});
	}

	/** Until the result panel has slid in completely. */
	static void untilResultShown() {
		until(600, () -> hud().state == 2 && hud().resultDelay >= hud().resultDelayEnd);
		frames(40);
	}

	static int count(String name) {
		synchronized (requests) {
			// Holds the list's lock so the count is not taken while the list changes.
			return (int) requests.stream().filter(r -> r.startsWith(name)).count();
		}
	}
}
