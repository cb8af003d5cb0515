/*
 * Boots the game once and checks the start: init is requested at boot, hideLogo and laterInit are
 * requested by the time menu state 1 shows, and the menu becomes the current screen.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		boot();
	}

	@Test
	public void splashGivesWayToTheMenu() {
		assertTrue(requested("init"));
		until(400, () -> MainScreen.instance != null && MainScreen.instance.state == 1);
		assertTrue(requested("hideLogo"));
		assertTrue(requested("laterInit"));
		assertEquals(MainScreen.instance, onGame(() -> game.gameScreen.currentScreen));
	}
}
