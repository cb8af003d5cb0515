/*
 * Plays real shots in story level 1 and checks what the game's own code makes of them. Tests run
 * in name order on one loaded level whose chain keeps rolling between them. Each shot-based test
 * first calls frozenRow for a fresh row of touching balls on y 230, then colours it with paint and
 * fires with shoot. h loads level 2 last because it replaces the engines. Board reads and writes
 * go through onGame and run, on the game thread.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.game.hp.marble.core.Ball;
import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.core.RollEngine.EngineState;
import com.game.hp.marble.effect.Effect;
import com.game.hp.marble.effect.FloatingText;
import com.game.hp.marble.effect.TreasureEffect;
import com.teltatia.sprite.FrameBox;

/**
 * Plays story level 1 (layout 0: one track winding down, the shooter at (240, 680), four colours) the way the
 * level select starts it. Balls are set up on the track's straight second row (y 230) while the pause prop
 * holds the chain, then hit with real shots: press aims, release fires.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest extends GameHarness {
	static MarbleGameScreen hud;

	@BeforeClass
	public static void start() throws Exception {
		boot();
		until(400, () -> MainScreen.instance != null && MainScreen.instance.state == 1);
		hud = game.gameScreen.hud;
		// The level starts as the level select starts it, and the wait lasts until the fade
		// reaches its target, so no test touches a half-shown level.
		run(() -> { hud.setLevel(0, 0, 0); game.gameScreen.board.startLevel(); });
		until(900, () -> hud.state == 0 && hud.engines != null && hud.rollContext.isActive()
				&& GameScreen.fadeProgress >= GameScreen.fadeTarget);
	}

	@Test
	public void a_threeOfAColourVanishAndScoreThenTheClosingGapMatchesAsACombo() {
		List<Ball> row = frozenRow();
		// rear to front: E E C C E, the rest of the chain alternates two other colours
		run(() -> paint(row, 1, 1, 0, 0, 1));
		int score = onGame(() -> GameData.getInstance().scoreTotal);
		Set<String> popups = new HashSet<>();
		Ball shot = shoot(between(row.get(2), row.get(3)), 0, 0);
		// Floating texts are collected on every poll while waiting, so a popup shown and removed
		// before the balls are all gone still counts.
		until(200, () -> {
			for (Effect e : MarbleGameScreen.activeEffects)
				if (e instanceof FloatingText)
					popups.add(((FloatingText) e).text);
			return gone(shot, row.get(0), row.get(1), row.get(2), row.get(3), row.get(4));
		});
		// 300 for the first match and 600 for the combo; >= allows any other points gained while
		// waiting.
		assertTrue(onGame(() -> GameData.getInstance().scoreTotal) >= score + 300 + 600);
		assertEquals(1, (int) onGame(() -> GameData.getInstance().maxCombo));
		assertTrue(popups.toString(), popups.contains("+300") && popups.contains("COMBO * 1"));
	}

	@Test
	public void b_specialShotsClearAColourBlowUpOrTintWhatTheyTouch() {
		List<Ball> row = frozenRow();
		List<Ball> others = onGame(() -> {
			paint(row, 2, 0, 0, 0, 3);
			// The balls before row ball 1 in list order are the rear part of the chain; they are
			// copied so the shot's removals cannot change what is checked afterwards.
			return new ArrayList<>(hud.engines[0].balls.subList(0, hud.engines[0].balls.indexOf(row.get(1))));
		});
		shoot(center(row.get(2)), 1, 6); // clear colour: takes the colour of the ball it reaches
		until(100, () -> gone(row.get(1), row.get(2), row.get(3)));
		// Only the colour-0 run of three goes; the rear balls and row ball 4, coloured 3, stay.
		assertTrue(onGame(() -> hud.engines[0].balls.containsAll(others) && hud.engines[0].balls.contains(row.get(4))));

		List<Ball> next = frozenRow();
		int before = onGame(() -> hud.engines[0].balls.size());
		shoot(center(next.get(2)), 1, 8); // lightning: blows up every ball it touches on its way
		until(100, () -> gone(next.get(1), next.get(2), next.get(3)));
		// More than half of the earlier count remains, so the lightning took only the balls on its
		// way, not the chain.
		assertTrue(onGame(() -> hud.engines[0].balls.size()) > before / 2);

		List<Ball> cloud = frozenRow();
		Ball rear = onGame(() -> { // colour 0 stays on the board only far behind, at the rear
			paint(cloud, 2, 3, 2, 3, 2, 3);
			hud.engines[0].balls.getFirst().setColorIndex(0);
			return hud.engines[0].balls.get(1);
		});
		// List ball 1, next to the rearmost, is the far ball whose colour must survive the tint
		// around row ball 2.
		int rearColour = rear.getColorIndex();
		shoot(center(cloud.get(2)), 0, 10); // tint cloud: paints the balls round it in its colour
		until(100, () -> cloud.get(1).getColorIndex() == 0 && cloud.get(2).getColorIndex() == 0 && cloud.get(3).getColorIndex() == 0);
		assertEquals(rearColour, (int) onGame(rear::getColorIndex));
	}

	@Test
	public void c_propsOnMatchedBallsSlowRollBackOrSpeedTheChain() {
		List<Ball> slow = frozenRow();
		// Row balls 1 and 2 are colour 0, so a colour-0 shot between them makes three, and the
		// prop on row ball 1 is among the matched balls.
		run(() -> { paint(slow, 2, 0, 0, 3, 2); slow.get(1).activate(2); });
		shoot(between(slow.get(1), slow.get(2)), 0, 0);
		until(100, () -> hud.rollContext.state == EngineState.SlowState);
		// In SlowState the rearmost ball moves about 10 track units in ten frames, within 3.
		assertEquals(10, moveOverTenFrames(), 3);

		List<Ball> back = frozenRow();
		run(() -> { paint(back, 2, 0, 0, 3, 2); back.get(2).activate(1); });
		shoot(between(back.get(1), back.get(2)), 0, 0);
		until(100, () -> hud.rollContext.state == EngineState.BackState);
		assertEquals(-20, moveOverTenFrames(), 3);

		List<Ball> fast = frozenRow();
		run(() -> { paint(fast, 2, 0, 0, 3, 2); fast.get(1).activate(9); });
		shoot(between(fast.get(1), fast.get(2)), 0, 0);
		until(100, () -> hud.rollContext.state == EngineState.FastState);
	}

	@Test
	public void d_pressAndDragAimReleaseFiresTowardTheReleasePointAndReleaseOnTheShooterSwaps() {
		MarbleShooter shooter = hud.shooter;
		ready();
		touchDown(100, 500);
		frames(2);
		assertEquals("one finger is down", 1, (int) onGame(() -> game.touchCount));
		// aim adds 90 degrees to atan2 from the shooter at (240, 680): for (100, 500) that is
		// atan2(-180, -140), about -127.9, so about -37.9 degrees.
		assertEquals(aim(100, 500), onGame(() -> shooter.aimAngle), 1);
		drag(400, 450);
		frames(2);
		assertEquals(aim(400, 450), onGame(() -> shooter.aimAngle), 1);
		assertNull("a drag must not fire", onGame(shooter::getFlyingBall));
		touchUp(400, 450);
		Ball shot = onGame(shooter::getFlyingBall);
		assertNotNull("the release fires", shot);
		frames(3);
		float[] flight = onGame(() -> new float[] { shot.posX - 240, shot.posY - 680 });
		// The flight is projected on the unit direction (160, -230) from the shooter to the
		// release point. More than 40 pixels in three frames, and within 1 of the flight's full
		// length, means the ball flies straight toward (400, 450).
		double along = (flight[0] * 160 - flight[1] * 230) / Math.hypot(160, 230);
		assertTrue(along > 40 && Math.abs(along - Math.hypot(flight[0], flight[1])) < 1);

		ready();
		int next = onGame(() -> shooter.frogSprite.animIndex); // the frog shows the next ball's colour
		// Picks a board colour that differs from next, so the swap's effect on the frog can be
		// seen.
		int current = onGame(() -> { for (Ball b : hud.engines[0].balls) if (b.getColorIndex() != next) return b.getColorIndex(); return -1; });
		run(() -> shooter.setBallIndex(current));
		tap(240, 680);
		assertNull("a release on the shooter swaps, it does not fire", onGame(shooter::getFlyingBall));
		// After the swap the frog shows the colour that was current, and the next shot carries the
		// colour the frog showed before.
		assertEquals(current, (int) onGame(() -> shooter.frogSprite.animIndex));
		touchDown(470, 600);
		frames(1);
		touchUp(470, 600);
		assertEquals(next, onGame(shooter::getFlyingBall).getColorIndex());
	}

	@Test
	public void e_hudMultiplierBarShowsTheTimeLeftAsAShareOfItsLength() {
		// pause.bin HUD box 2: the bar runs from x 140 for the box's height (200) at y 22; 640 frames fill it
		int[] none = bar(0), tenth = bar(64), quarter = bar(160);
		assertNotEquals(none[0], tenth[0]); // x 150 lies in the first 10 %
		assertEquals(none[1], tenth[1]); // x 170 does not
		assertNotEquals(none[2], quarter[2]); // x 180 lies in the first 25 %
		assertEquals(none[3], quarter[3]); // x 200 does not
	}

	@Test
	public void f_pauseButtonsAnswerInsideTheirBoxesOnly() {
		FrameBox pause = hud.pauseButtons[4], resume = hud.toolbarButtons[0];
		ready();
		tap((int) pause.centerX(), (int) pause.centerY());
		assertEquals(1, (int) onGame(() -> hud.state));
		assertNull(onGame(hud.shooter::getFlyingBall));
		frames(25);
		// Two pixels right of the resume box the tap changes nothing, while the box's own top-left
		// corner counts as inside and resumes play.
		tap((int) resume.right() + 2, (int) resume.centerY());
		frames(30);
		assertEquals(1, (int) onGame(() -> hud.state));
		tap((int) resume.x, (int) resume.y);
		until(40, () -> hud.state == 0);
	}

	@Test
	public void g_aShotThroughTheMapTreasureBringsFiftyCoins() {
		FrameBox tile = hud.mapTiles[0];
		int coins = onGame(() -> MainScreen.instance.coins);
		ready();
		run(() -> { // as updateGame does every 800 frames
			MarbleGameScreen.pickups.clear();
			MarbleGameScreen.pickups.add(TreasureEffect.obtain(tile.centerX(), tile.centerY(), 0));
		});
		tap((int) tile.centerX(), (int) tile.centerY());
		// The tap through the treasure removes the pickup within 40 frames; the 50 coins may take
		// up to 200 more.
		until(40, () -> MarbleGameScreen.pickups.isEmpty());
		until(200, () -> MainScreen.instance.coins >= coins + 50);
	}

	/** Last: story level 2, layout 1, two mirrored tracks sharing one state and its prop timers. */
	@Test
	public void h_onTwoTracksTheSlowPropLastsAsLongAsOnOne() {
		run(() -> { hud.setLevel(0, 1, 0); game.gameScreen.board.startLevel(); });
		until(900, () -> hud.state == 0 && hud.engines != null && hud.engines.length == 2
				&& hud.rollContext.state == EngineState.NormalState && !GameScreen.isFading);
		run(() -> hud.engines[1].activateProp(2));
		// The tracks share one state, so the prop set on track 2 shows in rollContext; after 300
		// frames it must still be running.
		frames(300); // 7.5 of its 10 seconds
		assertEquals(EngineState.SlowState, onGame(() -> hud.rollContext.state));
	}

	/** Lets the chain roll until six touching balls lie on the straight second row, then holds it with the pause prop. */
	static List<Ball> frozenRow() {
		until(100, () -> hud.shooter.getFlyingBall() == null);
		// Resetting to NormalState lets the chain roll on after a prop left by an earlier shot or
		// row.
		run(() -> hud.rollContext.state = EngineState.NormalState);
		until(300, () -> row().size() >= 6);
		return onGame(() -> {
			hud.engines[0].activateProp(3);
			for (Ball b : hud.engines[0].balls)
				b.kind = 0;
			return row();
		});
	}

	/**
	 * Walks the chain from rear to front and keeps the last run of balls on y 230 between x 60 and
	 * 400 whose track values lie at most 33 apart. Any ball below y 300 makes the result empty, so
	 * the caller keeps waiting.
	 */
	static List<Ball> row() {
		List<Ball> row = new ArrayList<>();
		for (Ball b : hud.engines[0].balls) {
			if (b.posY > 300)
				return new ArrayList<>(); // balls on the lower rows would be in the way of the shots
			if (Math.abs(b.posY - 230) < 0.5f && b.posX > 60 && b.posX < 400) {
				if (!row.isEmpty() && b.getValue() - row.get(row.size() - 1).getValue() > 33)
					row.clear();
				row.add(b);
			}
		}
		return row;
	}

	/** Colours the chain 2, 3, 2, 3, ... (no three alike) and the first row balls as given. */
	static void paint(List<Ball> row, int... colours) {
		int i = 0;
		for (Ball b : hud.engines[0].balls)
			b.setColorIndex(2 + i++ % 2);
		for (i = 0; i < colours.length; i++)
			row.get(i).setColorIndex(colours[i]);
	}

	static boolean gone(Ball... balls) {
		for (Ball b : balls)
			if (hud.engines[0].balls.contains(b))
				return false;
		return true;
	}

	static int[] center(Ball b) {
		return onGame(() -> new int[] { Math.round(b.posX), Math.round(b.posY) });
	}

	static int[] between(Ball a, Ball b) {
		return onGame(() -> new int[] { Math.round((a.posX + b.posX) / 2), Math.round((a.posY + b.posY) / 2) });
	}

	/** Waits until the shooter can fire again. */
	static void ready() {
		until(100, () -> hud.shooter.getFlyingBall() == null);
		frames(6);
	}

	/** Fires the current ball, coloured as given, at the point as a player does; the shot gets the prop kind. */
	static Ball shoot(int[] at, int colour, int kind) {
		ready();
		run(() -> hud.shooter.setBallIndex(colour));
		touchDown(at[0], at[1]);
		frames(1);
		return onGame(() -> {
			// touchUp runs on the game thread in the same call that reads the flying ball, so its
			// kind is set before any frame moves it.
			Gdx.input.getInputProcessor().touchUp(at[0], at[1], 0, 0);
			Ball shot = hud.shooter.getFlyingBall();
			shot.kind = kind;
			return shot;
		});
	}

	/** How far the rearmost ball moves along the track in ten frames. */
	static float moveOverTenFrames() {
		Ball rear = onGame(() -> hud.engines[0].balls.getFirst());
		float from = onGame(rear::getValue);
		frames(10);
		// getValue is the ball's place along the track, so the difference is the distance
		// travelled, negative when rolling back.
		return onGame(rear::getValue) - from;
	}

	static float aim(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - 680, x - 240)) + 90;
	}

	/** Draws one frame of the game with the multiplier countdown set and reads the bar at x 150, 170, 180, 200. */
	static int[] bar(int multiplier) {
		return onGame(() -> {
			GameData.getInstance().bonusFramesLeft = multiplier;
			game.render();
			int[] xs = { 150, 170, 180, 200 }, rgb = new int[xs.length];
			ByteBuffer px = BufferUtils.newByteBuffer(4);
			for (int i = 0; i < xs.length; i++) {
				// Row 799 - 22 is top-down y 22 on the 800-row buffer; red, green and blue are
				// packed as 0xRRGGBB.
				Gdx.gl.glReadPixels(xs[i], 799 - 22, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, px);
				rgb[i] = (px.get(0) & 255) << 16 | (px.get(1) & 255) << 8 | px.get(2) & 255;
			}
			return rgb;
		});
	}
}
