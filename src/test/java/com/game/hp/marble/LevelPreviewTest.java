/*
 * Swaps two pairs of entries in the level table, drags the level row both ways and samples single
 * pixels of the drawn screen to see whether the neighbouring row's slot shows open or locked. A
 * finally block swaps the entries back so later classes in the same JVM see the table as it was.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.utils.ScreenUtils;

/**
 * While a row is dragged, the neighbouring row is previewed through Config.levelIds. The table is
 * the identity, so two of its entries are swapped for the test and put back afterwards.
 */
public class LevelPreviewTest extends PlayFlow {
	@BeforeClass
	public static void start() throws Exception {
		boot();
	}

	@Test
	public void neighbourRowPreviewsShowTheLevelsOfTheirSlots() {
		openLevelSelect(0);
		run(() -> {
			swapLevels(2, 5); // row 1, slot 3 plays level 6, which has stars
			swapLevels(12, 15); // row 2, slot 1 plays level 16, which has stars
		});
		try {
			touchDown(340, 450);
			frames(2);
			drag(100, 450); // row 2 shows from the right
			frames(3);
			// The slot at x 90 on the next row starts 480 to the right, and the drag from 340 to
			// 100 has moved it 240 left: 90 - 240 + 480 = 330.
			assertTrue("next row, slot 1 open", open(90 - 240 + 480, 150));
			touchUp(100, 450);
			// Lets the row finish moving before the drag back.
			frames(40);
			touchDown(100, 450);
			frames(2);
			drag(340, 450); // row 1 shows from the left
			frames(3);
			// The previous row starts 480 to the left and the drag moves it 240 right: 390 + 240 -
			// 480 = 150.
			assertTrue("previous row, slot 3 open", open(390 + 240 - 480, 150));
			touchUp(340, 450);
		} finally {
			run(() -> {
				swapLevels(2, 5);
				swapLevels(12, 15);
			});
		}
	}

	/** Slots a and b trade levels: a plays level b, which has stars, and b plays level a, locked. */
	static void swapLevels(int a, int b) {
		// Each call toggles between swapped and identity, so calling it twice puts the table back.
		Config.levelIds[a] = Config.levelIds[a] == a ? b : a;
		Config.levelIds[b] = Config.levelIds[b] == b ? a : b;
		GameData.storyStars[b] = 3;
		GameData.storyStars[a] = -1;
	}

	/** The open-level sprite (green) rather than the lock (grey) at a point of the drawn screen. */
	static boolean open(int x, int y) {
		// Frame-buffer rows count from the bottom, so y becomes 800 - y; the read runs on the
		// render thread, which owns the GL context, and returns one RGBA pixel.
		byte[] p = onGame(() -> ScreenUtils.getFrameBufferPixels(x, 800 - y, 1, 1, false));
		// Green must exceed red by more than 50; e.g. (40, 200) passes and a grey (128, 128)
		// fails.
		return (p[1] & 255) > (p[0] & 255) + 50;
	}
}
