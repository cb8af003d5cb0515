/*
 * Checks the rules the play tests lean on, in the booted game at the menu. Drawing and pixel reads
 * run on the game thread through onGame; pixel turns a top-down point into a GL row and packs its
 * colour. The particle test watches the emitter through a Modifier and a listener it adds itself.
 * The spawn-shape and level-slot tests call the game's loaders and factories directly and assert
 * on what they build.
 */
package com.game.hp.marble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.BufferUtils;
import com.game.hp.marble.core.Ball;
import com.game.hp.marble.core.BallSpawner;
import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.core.RollEngine;
import com.game.hp.marble.core.ScoreEffect;
import com.game.hp.marble.core.TrackPath;
import com.game.hp.marble.level.LevelLoader;
import com.teltatia.assets.AssetLocator;
import com.teltatia.assets.TextureManager;
import com.teltatia.game2.GameConfig;
import com.teltatia.particle.Particle;
import com.teltatia.particle.ParticleEmitter;
import com.teltatia.particle.initializer.ColorInitializer;
import com.teltatia.particle.model.EmitterConfig;
import com.teltatia.particle.model.ParticleSystem;
import com.teltatia.particle.modifier.Modifier;
import com.teltatia.particle.shape.SpawnShape;
import com.teltatia.render.batch.RenderBatch;

/** Rules the game's jobs rest on, checked in the booted game at the menu: drawing placement, images, particles, level data. */
public class PlayRulesTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		boot();
		until(400, () -> MainScreen.instance != null && MainScreen.instance.state == 1);
	}

	@Test
	public void theBatchPutsATopDownBoxAtGlYHeightMinusYMinusH() {
		int[] px = onGame(() -> {
			RenderBatch batch = game.worldStage.getBatch();
			Pixmap blue = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			blue.setColor(Color.BLUE);
			blue.fill();
			Texture texture = new Texture(blue);
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			batch.begin();
			batch.setColor(0xFF0000);
			batch.fillRect(100, 50, 40, 20); // GL y 730 to 750
			batch.setColor(1, 1, 1, 1);
			batch.draw(new TextureRegion(texture), 300, 600, 0, 0, 30, 10, 1, 1, 0); // a sprite, GL y 190 to 200
			batch.end();
			// Each box is read at its two inner corners and one pixel beyond its top, bottom and
			// left edges: the red box covers x 100 to 139 and y 50 to 69, top-down.
			int[] read = { pixel(100, 50), pixel(139, 69), pixel(120, 49), pixel(120, 70), pixel(99, 60),
					pixel(300, 600), pixel(329, 609), pixel(310, 599), pixel(310, 610) };
			texture.dispose();
			blue.dispose();
			return read;
		});
		assertEquals(0xFF0000, px[0]);
		assertEquals(0xFF0000, px[1]);
		assertEquals(0, px[2] | px[3] | px[4]);
		assertEquals(0x0000FF, px[5]);
		assertEquals(0x0000FF, px[6]);
		assertEquals(0, px[7] | px[8]);
	}

	@Test
	public void blastParticlesSpawnMoveTakeTheTintFadeAndExpireAsTheFileSays() {
		// blast.bin: a point emitter, 150 particles a second into a pool of 80, velocity -120..120 on each axis,
		// life 0.4..0.8 s, alpha 1 -> 0 over 0.8 s
		List<Particle> seen = new ArrayList<>();
		// One-element arrays let the lambdas below record results that the test reads afterwards.
		float[] oldest = { 0 };
		boolean[] allGone = { false };
		ParticleEmitter blast = onGame(() -> {
			ParticleEmitter emitter;
			try {
				emitter = new ParticleSystem().readFromStream(AssetLocator.resolve(GameConfig.particlePath + "blast.bin").read()).createEffect(false);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			emitter.addInitializer(new ColorInitializer(0x2864F0)); // the tint, as Ball gives it its colour
			emitter.addModifier(new Modifier() {
				public void onSpawn(Particle p) { seen.add(p); }
				public void onUpdate(Particle p) { if (!p.isDead()) oldest[0] = Math.max(oldest[0], p.getAge()); }
			});
			emitter.setListener(() -> allGone[0] = true);
			emitter.placeSpawn(100, 300); // GL y 500
			for (int i = 0; i < 5; i++)
				emitter.step(); // 0.04 s each
			return emitter;
		});
		// Five steps of 0.04 s make 0.2 s, and 150 a second for 0.2 s gives 30 particles, within
		// 1.
		assertEquals(30, seen.size(), 1);
		for (Particle p : seen) {
			float age = p.getAge(), dx = p.getX() - 100, dy = p.getY() - 500;
			// A particle can be at most 120 units a second times its age from the spawn point
			// (100, 500) along each axis.
			assertTrue(Math.abs(dx) <= 120 * age + 0.01f && Math.abs(dy) <= 120 * age + 0.01f);
			assertEquals(0x28 / 255f, p.getColor().r, 0.01f);
			assertEquals(0x64 / 255f, p.getColor().g, 0.01f);
			assertEquals(0xF0 / 255f, p.getColor().b, 0.01f);
			// Alpha falls by 1/0.8 per second over the age less one 0.04 s step: at age 0.2 that
			// is 1 - 0.16/0.8 = 0.8.
			assertEquals(1 - (age - 0.04f) / 0.8f, p.getColor().a, 0.01f);
		}
		// More than half must lie over 5 units from the spawn point, so the particles really move.
		assertTrue(seen.stream().filter(p -> Math.hypot(p.getX() - 100, p.getY() - 500) > 5).count() > seen.size() / 2);
		run(() -> {
			blast.setMaxParticles(0); // as a finished pickup stops its trail
			// With no particles allowed none are added. 40 steps of 0.04 s make 1.6 s, longer than
			// the 0.8 s top life, so all die and the listener fires.
			for (int i = 0; i < 40; i++)
				blast.step();
		});
		assertTrue(allGone[0]);
		// The oldest age seen must come close to the 0.8 s limit without passing it.
		assertTrue(oldest[0] > 0.7f && oldest[0] <= 0.8001f);
	}

	@Test
	public void rectangleEmittersSpreadAlongTheirEdgesOrOverTheirAreaTurnedByTheFilesRotation() {
		// radiusX 40 spans x and radiusY 20 spans y; a quarter turn lays them along y and x
		SpawnShape edge = EmitterConfig.createEmitter(emitter(3, 40, 20));
		SpawnShape line = EmitterConfig.createEmitter(emitter(4, 40, 0));
		float[] p = new float[2];
		Set<Float> along = new HashSet<>();
		float reach = 0;
		for (int i = 0; i < 200; i++) {
			edge.generate(p);
			// After the quarter turn the box spans x -10 to 10 and y -20 to 20, so radiusX 40
			// becomes the full length along y. Each point must lie on a top or bottom edge or on a
			// side.
			boolean top = Math.abs(Math.abs(p[1]) - 20) < 0.01f && Math.abs(p[0]) <= 10.01f;
			boolean side = Math.abs(Math.abs(p[0]) - 10) < 0.01f && Math.abs(p[1]) <= 20.01f;
			assertTrue(p[0] + ", " + p[1], top || side);
			// The coordinate along the edge is kept, so the count of distinct values shows whether
			// points spread along the edges.
			along.add(top ? p[0] : p[1]);
			line.generate(p);
			// The turned line lies on x 0 and reaches up to 20 from the centre along y.
			assertEquals(0, p[0], 0.01f);
			reach = Math.max(reach, Math.abs(p[1]));
		}
		assertTrue("points along the edges, not only the corners", along.size() > 4);
		assertTrue(reach > 15 && reach <= 20.01f);
	}

	static EmitterConfig emitter(int type, float radiusX, float radiusY) {
		EmitterConfig config = new EmitterConfig();
		config.type = type;
		config.radiusX = radiusX;
		config.radiusY = radiusY;
		config.rotate = (float) (Math.PI / 2);
		return config;
	}

	@Test
	public void anImageMissingUnderEveryNameLoadsAsNothingAndUnloadsQuietly() {
		run(() -> {
			// The load gives null, and unloading the same missing name must not throw.
			assertNull(TextureManager.load(GameConfig.resPath + "missing.png"));
			TextureManager.unloadTexture(GameConfig.resPath + "missing.png");
		});
	}

	@Test
	public void everyLevelSlotLoadsTracksShooterAndSupplyAndDropsTheLastLevelsSpans() {
		Set<String> layouts = new HashSet<>();
		// Slots are loaded 48 per run call; first copies from because the lambda needs an
		// effectively final value.
		for (int from = 0; from < Config.levelIds.length; from += 48) {
			int first = from;
			run(() -> {
				MarbleGameScreen hud = game.gameScreen.hud;
				for (int slot = first; slot < first + 48; slot++) {
					hud.setLevel(slot / Config.levelsPerPage, slot % Config.levelsPerPage, 0); // as the level select does
					int id = hud.levelId;
					// Ids under 10 get a leading zero, so id 7 looks for Map07.bin.
					assertTrue(AssetLocator.exists(GameConfig.resPath + "Map" + (id < 10 ? "0" : "") + id + ".bin"));
					// The span planted here must be gone once loader.setLevel has run.
					TrackPath.getRangeList().add(new int[] { 10, 20 }); // a hidden span left from another level
					LevelLoader loader = new LevelLoader(); // as MarbleGameScreen.loadLevel uses it
					loader.setLevel(id / Config.levelsPerPage, id % Config.levelsPerPage);
					assertTrue(TrackPath.getRangeList().isEmpty());
					RollEngine.SpawnCounter supply = loader.createSpawnCounter();
					MarbleShooter shooter = loader.createShooter(hud);
					assertTrue(onScreen(MarbleShooter.originX, MarbleShooter.originY));
					assertTrue(GameData.colorCount >= 1 && GameData.colorCount <= 7);
					for (int t = 0; t < loader.count(); t++) {
						TrackPath track = loader.trackAt(t);
						assertTrue(track.getPointCount() > 500);
						for (float[] p : track.points) // balls enter from just off the screen's side
							assertTrue(p[0] >= -20 && p[0] <= 500 && p[1] >= 0 && p[1] <= 800);
						RollEngine engine = new RollEngine(track, shooter, new ScoreEffect(), new BallSpawner(), new RollEngine.StateHolder(), supply);
						// A RollEngine built on the track must put at least ten balls on it, with
						// progress strictly between 0 and 100.
						assertTrue(engine.balls.size() >= 10 && engine.progress() > 0 && engine.progress() < 100);
						for (Ball b : engine.balls)
							assertTrue(b.getColorIndex() < GameData.colorCount);
					}
					// A layout is the track count, the shooter's control mode and whether
					// multiTarget is on; all slots together must show exactly four.
					layouts.add(loader.count() + " tracks, control " + shooter.controlMode + (MarbleShooter.multiTarget ? ", stands" : ""));
				}
			});
		}
		assertEquals(layouts.toString(), 4, layouts.size());
	}

	static boolean onScreen(float x, float y) {
		return x >= 0 && x <= 480 && y >= 0 && y <= 800;
	}

	/** The colour at a top-down pixel of the back buffer. */
	static int pixel(int x, int y) {
		ByteBuffer px = BufferUtils.newByteBuffer(4);
		// The back buffer is 800 rows high and GL counts rows from the bottom, so top-down y 50 is
		// GL row 749.
		Gdx.gl.glReadPixels(x, 799 - y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, px);
		return (px.get(0) & 255) << 16 | (px.get(1) & 255) << 8 | px.get(2) & 255;
	}
}
