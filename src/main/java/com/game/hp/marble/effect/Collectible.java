/*
 * Runs a pooled gem or coin pickup that flies toward the shooter or falls under gravity, while a
 * particle trail emitter follows its position. The static pool is shared by all pickups, reuse is
 * keyed by the sprite's source name, and one trail model is loaded on first construction and
 * shared. init registers the trail in MarbleGameScreen.updatables and attaches a
 * CollectibleCallback, which later removes it and deactivates the pickup. Each update moves the
 * pickup, then checks for capture or leaving the play area. Capture adds score or coins, shows a
 * FloatingText, plays a sound, and stops the trail.
 */
package com.game.hp.marble.effect;

import com.badlogic.gdx.graphics.GL20;
import com.game.hp.marble.GameData;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.MainScreen;
import com.teltatia.assets.AssetLocator;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.particle.model.ParticleSystem;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.particle.ParticleEmitter;
import com.teltatia.particle.initializer.ColorInitializer;
import com.teltatia.render.batch.RenderBatch;

import java.io.IOException;

/**
 * Gem or coin pickup with a particle trail; collected when it reaches the
 * shooter.
 */
public class Collectible extends Effect {

	public float posX, posY;
	public float velX, velY, gravity;
	public AnimationPlayer sprite;
	public ParticleEmitter animation;
	public static ParticleSystem lineModel;
	/**
	 * Tint per kind, indexed by kind in the constructor and init, so kind must stay below the
	 * array length of ten.
	 */
	public final int[] colors = new int[] { 16711680, 65280, 16776960, 35071,
			10093565, 16777215, 4473924, 16776960, 16776960, 16776960, };
	private float spanX, spanY;
	private float wobble;
	private int kind;
	private ColorInitializer tint;
	private static Collectible[] pool = new Collectible[32];

	/**
	 * withFlags picks the AnimationPlayer constructor that takes two extra true flags. The trail
	 * and tint are built once here, and init then resets everything per use.
	 */
	public Collectible(String path, int kind, boolean withFlags, float x, float y,
			float spanX, float spanY) {
		if (withFlags) {
			sprite = new AnimationPlayer(path, true, true);
		} else {
			sprite = new AnimationPlayer(path);
		}
		// The trail model is read only on first construction. On an IOException the trace is
		// printed and the empty system is still used.
		if (lineModel == null) {
			lineModel = new ParticleSystem();
			try {
				lineModel.readFromStream(AssetLocator.resolve(GameConfig.particlePath + "wlineT.bin").read());
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}
		animation = lineModel.createEffect(true);
		animation.setUpdateStep(0.05f);
		tint = new ColorInitializer(colors[kind]);
		animation.addModifier(tint);
		init(kind, x, y, spanX, spanY);
	}

	/**
	 * Scans the pool in order and returns the first free slot as a new pickup, or the first
	 * inactive pickup with the same sprite path. Example: all 32 slots hold active pickups, so the
	 * pool doubles to 64 and the recursive call fills slot 32.
	 */
	public static Collectible obtain(String path, int kind, boolean withFlags, float x,
			float y, float spanX, float spanY) {
		// The path is normalised first, so the comparison with sourceName below matches either
		// form of the name.
		if (!path.endsWith(".bin")) {
			path = path + ".bin";
		}
		for (int k = 0; k < pool.length; k++) {
			if (pool[k] == null) {
				pool[k] = new Collectible(path, kind, withFlags, x, y, spanX, spanY);
				return pool[k];
			}
			if (!pool[k].active && pool[k].sprite.animationSet.sourceName.equals(path)) {
				return pool[k].init(kind, x, y, spanX, spanY);
			}
		}

		Collectible collectible[] = new Collectible[pool.length * 2];
		for (int l = 0; l < pool.length; l++) {
			collectible[l] = pool[l];
		}

		pool = collectible;
		return obtain(path, kind, withFlags, x, y, spanX, spanY);
	}

	/**
	 * Releases each pooled sprite and empties the slots, so the next obtain builds fresh pickups.
	 */
	public static void releaseAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				pool[i].dispose();
				pool[i] = null;
			}
		}
	}

	private void dispose() {
		sprite.release();
		sprite = null;
	}

	/**
	 * Resets a pooled pickup for reuse. It re-adds the trail to updatables and attaches a new
	 * callback on every call.
	 */
	public Collectible init(int i, float x, float y, float spanX, float spanY) {
		posX = x;
		posY = y;
		kind = i;
		this.spanX = spanX;
		this.spanY = spanY;
		finished = false;
		active = true;
		sprite.setAngle(0.0f);
		sprite.setSpeed(0.8f);
		sprite.setAnimation(i, -1);
		// If randomFloat returns a value from 0 to 1, velX lies between -3 and 3 and velY between
		// -4 and -2, so the launch is upward.
		velX = 6f * MathUtil.randomFloat() - 3f;
		velY = -(2f + MathUtil.randomFloat() * 2.0f);
		gravity = 0.15f;
		wobble = 10 + MathUtil.randomInt(-4, 4);

		// Unlimited particles turn the trail back on after a previous capture set the limit to
		// zero.
		tint.setColor(colors[i]);
		animation.setMaxParticles(0x7fffffff);
		animation.placeSpawn(x, y);
		animation.setUpdateStep(0.03f);
		MarbleGameScreen.updatables.add(animation);
		animation.setListener(new CollectibleCallback(this));
		return this;
	}

	@Override
	public void draw(RenderBatch g, float x, float y) {
		if (finished) {
			return;
		}

		sprite.drawAt(g, posX + x, posY + y);

		// second pass with additive blending for a glow
		g.setBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		// The glow copy is drawn at half alpha. Resetting the colour to opaque white afterwards
		// keeps later draws from being tinted.
		g.setColor(1.0F, 1.0F, 1.0F, 0.5F);
		sprite.drawAt(g, posX + x, posY + y);
		g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		// Normal blending must be restored or later draws stay additive.
		g.setBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void update() {
		if (finished) {
			return;
		}

		animation.placeSpawn(posX, posY);
		// In control modes 0 and 1, and for kind 8 in any mode, the pickup homes in by adding the
		// two-element step computed from its position, the shooter origin and wobble.
		if (MarbleShooter.instance.controlMode == 0
				|| MarbleShooter.instance.controlMode == 1) {
			float[] node = computeDirection(posX, posY, MarbleShooter.originX,
					MarbleShooter.originY, wobble);
			posX += node[0];
			posY += node[1];
		} else if (kind == 8) {
			float[] node = computeDirection(posX, posY, MarbleShooter.originX,
					MarbleShooter.originY, wobble);
			posX += node[0];
			posY += node[1];
		} else {
			velY += gravity;
			posX += velX;
			posY += velY;
			// Bounce: reversing velX and adding it twice first undoes the outward step, then
			// mirrors it inward. Example: posX 1 with velX -2 reaches -1, then velX becomes 2 and
			// posX ends at 3.
			if (posX > GameState.screenWidth || posX < 0.0F) {
				velX = -velX;
				posX += velX;
				posX += velX;
			}
		}
		sprite.restart();

		// this is a screen kill condition
		if (isOutside()) {
			finished = true;
			animation.setMaxParticles(0);
		} else if (MarbleShooter.instance.controlMode == 0) {
			if (Math.abs(posY - MarbleShooter.originY) >= 10.0F
					|| Math.abs(posX - MarbleShooter.originX) >= 10.0F) {
				return;
			}
			// Score is added for every kind, including coins. Kind 7 pays 10 coins per page, so
			// pageIndex 2 gives 30 coins, and kind 8 always pays 50.
			int score = GameData.getInstance().addRoundedScore(200);
			if (kind == 7) {
				MarbleGameScreen.addEffect(FloatingText.obtain("+" + (MarbleGameScreen.instance.pageIndex + 1) * 10 + " COINS", 16777215, posX, posY));
				MainScreen.instance.coins += (MarbleGameScreen.instance.pageIndex + 1) * 10;
				SoundPlayer.play("catch_coin");
			} else if (kind == 8) {
				MarbleGameScreen.addEffect(FloatingText.obtain("+50 COINS", 16777215, posX, posY));
				MainScreen.instance.coins += 50;
				SoundPlayer.play("catch_coin");
			} else {
				MarbleGameScreen.addEffect(FloatingText.obtain("+" + score, 16777215, posX, posY));
				SoundPlayer.play("catch_gem");
			}
			finished = true;
			animation.setMaxParticles(0);
		} else if (Math.abs(posY - MarbleShooter.originY) >= 25.0F
				|| Math.abs(posX - MarbleShooter.originX) >= 75.0F) {
			return;
		} else {
			int score = GameData.getInstance().addRoundedScore(200);
			if (kind == 7) {
				MarbleGameScreen.addEffect(FloatingText.obtain("+" + (MarbleGameScreen.instance.pageIndex + 1) * 10 + " COINS", 16777215, posX, posY));
				MainScreen.instance.coins += (MarbleGameScreen.instance.pageIndex + 1) * 10;
				SoundPlayer.play("catch_coin");
			} else if (kind == 8) {
				MarbleGameScreen.addEffect(FloatingText.obtain("+50 COINS", 16777215, posX, posY));
				MainScreen.instance.coins += 50;
				SoundPlayer.play("catch_coin");
			} else {
				MarbleGameScreen.addEffect(FloatingText.obtain("+" + score, 16777215, posX, posY));
				SoundPlayer.play("catch_gem");
			}
			finished = true;
			animation.setMaxParticles(0);
		}
	}

	/**
	 * In wide mode only a centred band as wide as the screen height counts as inside horizontally.
	 * Example: at 1280 by 720, posX must lie between 280 and 1000.
	 */
	public boolean isOutside() {
		if (GameData.isWide) {
			if (posX > GameState.screenWidth
							- (GameState.screenWidth - GameState.screenHeight) / 2
					|| posX < (GameState.screenWidth - GameState.screenHeight)
							/ 2
					|| posY < (GameState.screenHeight - GameState.screenWidth) / 2
					|| posY > GameState.screenHeight
							- (GameState.screenHeight - GameState.screenWidth) / 2)
				return true;
		} else if (posX > GameState.screenWidth || posX < 0.0F
				|| posY < 0.0F || posY > GameState.screenHeight)
			return true;

		return false;
	}
}
