/*
 * Models a single marble: its colour, track value (number), screen pose, speed settings and an
 * optional timed effect kind, and draws it. Static speeds are derived from one unit speed, and the
 * colour picker history and the blast particle emitter are shared by every ball. Callers move a
 * ball by changing number or posing it, call update each frame to count down shield and effect
 * timers, and use tickStep or tickGravity to learn when a movement or fall step is due. The
 * proximity helpers compare either screen distance or the gap between track values against tile
 * sizes taken from TrackPath.
 */
package com.game.hp.marble.core;

import com.badlogic.gdx.graphics.Texture;
import com.game.hp.marble.GameData;
import com.game.hp.marble.Config;
import com.game.hp.marble.MarbleGameScreen;
import com.teltatia.assets.AssetLocator;
import com.teltatia.particle.model.ParticleSystem;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.render.batch.RenderBatch;
import com.teltatia.particle.ParticleEmitter;
import com.teltatia.particle.initializer.ColorInitializer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Random;

public class Ball {

	public static float gravity = 0;
	public static float reverseSpeed = 0;
	public static float baseSpeed = 0;
	public static float fastSpeed = 0;
	public static float mediumSpeed = 0;
	public static float normalSpeed = 0;
	public static float slowSpeed = 0;
	public static float unitSpeed;
	public static float crawlSpeed;
	public static float ballScale;
	static {
		// Derived speeds are fractions or multiples of unitSpeed: with unit 2, normal is 2, slow
		// 1, crawl 0.5 and fast 8, while base, medium, reverse and gravity are fixed.
		unitSpeed=2;
		normalSpeed= unitSpeed*1;
		slowSpeed= unitSpeed*1/2;
		crawlSpeed= unitSpeed*1/4;
		baseSpeed=12;
		mediumSpeed=8;
		fastSpeed = unitSpeed*4;
		reverseSpeed=-2;
		gravity=-16;
		ballScale = 0.62f;
	}
	/**
	 * Recomputes each derived speed from a new unit and rebuilds rollSpeeds, which holds copies of
	 * reverseSpeed and baseSpeed and would otherwise keep the values it was built with. Example:
	 * unit 4 gives normal 4, slow 2, crawl 1 and fast 16. Balls already built keep their own
	 * targetSpeed.
	 */
	public static void setSpeedUnit(float unit) {
		unitSpeed=unit;
		normalSpeed= unitSpeed*1;
		slowSpeed= unitSpeed*1/2;
		crawlSpeed= unitSpeed*1/4;
		baseSpeed=12;
		mediumSpeed=8;
		fastSpeed = unitSpeed*4;
		reverseSpeed=-2;
		gravity=-16;
		rollSpeeds = new float[] { reverseSpeed, -4, -6, -baseSpeed };
	}
	private float moveStep = 0.025f;
	public float number = 0;
	public float pulse;
	public boolean rising = true;
	/**
	 * Counted down once per update call; isShielded treats any value above zero as active.
	 */
	public int shieldTime;
	private float gravityTimer = 0;
	private float verticalSpeed = 0;
	/**
	 * Animation counter kept in 0..119 by the wrap-around in update, tickPhase and advance.
	 */
	private int phase = 0;
	public float lifeTimer;
	private float angle = 0;
	private int colorIndex = 0;
	private float stepSpeed = 0.025f;
	/**
	 * Copied from the static normalSpeed when the ball is created, so a later setSpeedUnit leaves
	 * it unchanged.
	 */
	public float targetSpeed = normalSpeed;
	private static Random random = new Random();
	private boolean frozen = false;
	private AnimationPlayer sprite;
	private RollEngine rollEngine;
	public  int kind = 0;
	/**
	 * Set to 3 when an effect starts and lowered by 0.05 per draw in draw.
	 */
	private float flashAlpha;
	private int spriteOffset = 8;
	private int[] sizes = new int[] { 16, 40, 64, 32, 32 };
	private float savedX = 0;
	private float savedY = 0;
	private boolean dead = false;
	private float stepTimer = 0;
	private AnimationPlayer propSprite;
	public boolean blasting;
	public BALL_TYPE type;
	public static enum BALL_TYPE {RailBall,LineBall}

	// Repeats one of the recently picked colours with a chance of GameData.repeatColorChance percent.
	public static int pickColor() {
		// The first roll hands back the last queued colour and leaves the history untouched.
		if (MathUtil.randomInt(100) < GameData.repeatColorChance) {
			return queuedColor;
		}
		
		// nextInt throws if GameData.colorCount is 0 or less.
		int colorId = random.nextInt(GameData.colorCount);
		
		// A second roll may replace the fresh random colour with the one queued before last; the
		// history then shifts so queuedColor holds the value returned.
		if (MathUtil.randomInt(100) < GameData.repeatColorChance) {
			colorId = previousColor;
		}
		previousColor = queuedColor;
		queuedColor = colorId;
		return queuedColor;
	}

	/**
	 * Draws random indices until it lands on a true entry, so states needs at least one true value
	 * for the loop to end; an empty array makes nextInt throw.
	 */
	public static int pickEnabledIndex(boolean[] states) {
		int index;
		while (!states[index = random.nextInt(states.length)])
			;
		return index;
	}

	/**
	 * Built after the static block has run, so it starts as {-2, -4, -6, -12}.
	 */
	public static float[] rollSpeeds = new float[] { reverseSpeed, -4, -6, -baseSpeed };

	/**
	 * Poses the ball through moveTo with angle 90; a new ball is not frozen, so the pose applies.
	 */
	public Ball(int index, int value, float x, float y,BALL_TYPE type) {
		initSprites(index,value);
		colorIndex = index;
		number = value;
		posX = x;
		posY = y;
		moveTo(new float[] { posX, posY, 90 });
		this.type = type;
		applyTypeSpeed();
	}
	private void applyTypeSpeed() {
		if(type == BALL_TYPE.LineBall) {
			moveStep = 0.018f;
		}
	}

	/**
	 * Leaves the pose at the defaults (-100, -100, angle 0); copy relies on this constructor.
	 */
	public Ball(int idx, float value) {
		initSprites(idx, value);
		colorIndex = idx;
		number = value;
		type = BALL_TYPE.RailBall;
	}

	/**
	 * Both players load the same Balls animation set: sprite plays the colour animation,
	 * propSprite is switched to prop animations while drawing.
	 */
	private void initSprites(int index, float value) {
		sprite = new AnimationPlayer(GameConfig.resPath+ "Balls", true, true);
		sprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		sprite.play(index, -1);
		sprite.setScale(ballScale);
		propSprite = new AnimationPlayer(GameConfig.resPath+ "Balls", true, true);
		propSprite.setScale(ballScale);
		propSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	/**
	 * Picks the multiplier from this.kind first (8, 6 and 10 use sizes entries 2, 3 and 4) and
	 * only otherwise from the argument, where 0 uses the shot speed for the current level's
	 * upgrade and other values index sizes. Example: this.kind 8 with number 2 gives 2 * 64 = 128.
	 */
	public float sizeFor(int kind) {
		return this.kind == 8 ? number * sizes[2]
				: this.kind == 6 ? number * sizes[3]
						 : this.kind == 10 ? number*sizes[4]: kind == 0 ? number * GameData.shotSpeeds[GameData.upgradeLevels[GameData.levelIndex]] : number * sizes[kind];
	}

	public float distanceToPoint(float[] point) {
		float dx = posX - point[0];
		float dy = posY - point[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public float getValue() {
		return number;
	}

	public void setValue(float value) {
		number = value;
	}

	public RollEngine getRollEngine() {
		return rollEngine;
	}

	public Ball setRollEngine(RollEngine rollEngine) {
		this.rollEngine = rollEngine;
		return this;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	public float posX = -100;
	public float posY = -100;
	float hitRadius = 55;
	boolean marked = false;

	/**
	 * Copies timing and fall state only; position, colour and kind stay as they are.
	 */
	public void copyStateFrom(Ball other) {
		stepSpeed = other.getStepSpeed();
		targetSpeed = other.getTargetSpeed();
		stepTimer = other.getStepTimer();
		verticalSpeed = other.verticalSpeed;
		gravityTimer = other.gravityTimer;
	}

	public void applySegment(TrackPath.Segment segment) {
		stepSpeed = segment.step;
		targetSpeed = segment.value;
	}

	/**
	 * Draws in layers: plain marble and shield glow for kind 0, the prop sprite for kind 7, a
	 * debug circle, the effect frame with its fading flash for kinds 1 to 5, then a debug value
	 * label.
	 */
	public void draw(RenderBatch batch) {
		if (kind == 0) {
			// Wraps frameIndex into [0, count): Java's % keeps the sign, so -25 with 10 frames
			// gives -15 % 10 = -5, which the next step lifts to 5.
			sprite.frameIndex = (sprite.frameIndex + sprite.getFrameCount()) % sprite.getFrameCount();
			if (sprite.frameIndex < 0) {
				sprite.frameIndex += sprite.getFrameCount();
			}
			
			sprite.setAngle(-angle - 90);
			sprite.drawAt(batch, posX, posY);
			// While shielded the glow alpha climbs 0.1 per draw to 1, then falls 0.05 per draw to
			// 0, so one cycle spans 30 draws; the sprite is drawn twice additively at that alpha.
			if (shieldTime > 0) {
				batch.setAdditive(true);
				if (rising) {
					pulse += 0.1f;
					if (pulse >= 1) {
						pulse = 1;
						rising = false;
					}
				} else {
					pulse -= 0.05f;
					if (pulse <= 0) {
						pulse = 0;
						rising = true;
					}
				}
				batch.setColor(1, 1, 1, pulse);
				sprite.drawAt(batch, posX, posY);
				sprite.drawAt(batch, posX, posY);
				batch.setColor(1, 1, 1, 1);
				batch.setAdditive(false);
			}
		}
		if (kind == 7) {
			propSprite.setAngle(-angle);
			propSprite.play(8, -1);
			propSprite.drawAt(batch, posX, posY);
		}
		if (GameData.showBallDebug ) {
			batch.setColorRgb(colors[colorIndex]);
			batch.drawArc(posX-16, posY-16, 32, 32, 0, 360);
		}
		if (kind > 0 && kind < 6) {

			// Effect frames follow spriteOffset in blocks of seven, one per colour: kind 2 with
			// colour 3 uses frame 8 + 7 + 3 = 18.
			sprite.getFrame(spriteOffset + (kind - 1) * 7 + colorIndex).drawRotated(batch, posX, posY, angle, false, ballScale, ballScale);

			// Above 1 the flash is a shrinking scale for an additive overlay (40 draws from 3 down
			// to 1), then a fading alpha at scale 1 until it falls to 0.01.
			if (flashAlpha > 1) {
				flashAlpha -= 0.05f;
				batch.setTint(colors[colorIndex]);
				batch.setAdditive(true);
				sprite.getFrame(kind-1).drawRotated(batch, posX, posY, angle, false, flashAlpha, flashAlpha);
				batch.setAdditive(false);
				batch.setColor(1, 1, 1, 1);
			} else if (flashAlpha > 0.01f) {
				flashAlpha -= 0.05f;
				batch.setTint(colors[colorIndex]);
				batch.setColor(batch.red, batch.green, batch.blue, flashAlpha);
				batch.setAdditive(true);
				sprite.getFrame(kind-1).drawRotated(batch, posX, posY, angle, false, 1, 1);
				batch.setAdditive(false);
				batch.setColor(1, 1, 1, 1);
			}
		}
		if (GameData.showBallDebug) {
			batch.setColorRgb(0xffffff);
			batch.setFont(GameState.fontLarge.forSize(12));
			batch.drawText(number+"", posX, posY, 17);
		}
	}

	/**
	 * Saves the sprite's horizontal scale and restores it at the end so draw keeps its own
	 * ballScale.
	 */
	public void drawAt(RenderBatch batch, float offsetX, float offsetY, float scale) {

		float scaleX = sprite.scaleX;
		sprite.setScale(scale);
		if (kind < 6) {
			sprite.setAngle(-angle);
			sprite.play(colorIndex, -1);
			sprite.drawAt(batch, posX + offsetX, posY + offsetY);
		} else if (kind == 7) {
			sprite.setAngle(-angle);
			sprite.play(kind + 1, -1);
			sprite.drawAt(batch, posX + offsetX, posY + offsetY);
		} else if (kind == 10) {
			if(blasting) {
				// Moves the shared emitter onto this ball and steps it once per call, so the blast
				// runs at the draw rate.
				blastEmitter.placeSpawn(posX, posY);
				blastEmitter.step();
				blastEmitter.drawAt(batch, offsetX, offsetY);
				blastEmitter.drawAt(batch, offsetX, offsetY);
			}else {
				// The tint colours both sprites and is reset to white afterwards.
				batch.setTint(colors[colorIndex]);
				sprite.setScale(1);
				sprite.play(11, -1);
				sprite.setAngle(angle-90);
				sprite.drawAt(batch, posX + offsetX, posY + offsetY);
				propSprite.setScale(1);
				propSprite.play(12, -1);
				propSprite.setAngle(-angle);
				propSprite.drawAt(batch, posX + offsetX, posY + offsetY);
				batch.setTint(0xffffff);
			}
		} else {
			// Remaining kinds play animation kind + 1 at scale 1 with additive blending.
			sprite.setScale(1);
			sprite.setAngle(-angle);
			sprite.play(kind + 1, -1);

			if (kind != 7) {
				batch.setAdditive(true);
			}
			sprite.drawAt(batch, posX + offsetX, posY + offsetY);
			if (kind != 7) {
				batch.setAdditive(false);
			}
			sprite.setScale(ballScale);
		}
		sprite.setScale(scaleX);
		
		if (GameData.showBallDebug ) {
			batch.setColorRgb(colors[colorIndex]);
			batch.drawArc(posX-16, posY-16, 32, 32, 0, 360);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a new ball carrying only colour and number; pose, kind and timers start fresh.
		return copy();
	}

	/**
	 * Raised when an effect lands on a ball whose kind was 0, lowered by update when an effect
	 * expires.
	 */
	public static int activeBlastCount = 0;

	public void reset() {
		kind = 0;
		lifeTimer = 0;
	}

	/**
	 * Shifts the track value by delta and phase and the sprite frame by four times delta; phase is
	 * an int, so the compound assignment truncates. A negative phase jumps to 127 before the
	 * modulo: phase 0 with delta -1 goes to -4, then 127, then 7.
	 */
	public void advance(float delta) {
		this.number += delta;
		if (delta < 0) {
			phase += delta * 4;
			sprite.frameIndex += delta * 4;
			if (phase < 0)
				phase = 127;
		} else {
			phase += delta * 4;
			sprite.frameIndex += delta * 4;
		}
		phase %= 120;
	}

	/**
	 * Keeps the sprite's animation in step with the colour.
	 */
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		sprite.animIndex = colorIndex;
	}

	/**
	 * Ignored while frozen; setPose and applyPose write the same fields whatever the flag.
	 */
	public void moveTo(float[] coords) {
		if (!isFrozen()) {
			posX = coords[0];
			posY = coords[1];
			angle = coords[2];
		}
	}

	/**
	 * True when other has a positive track value and lies within 140 pixels.
	 */
	public boolean isNearBy(Ball other) {
		if (other.getValue() > 0) {
			float dx = posX - other.posX;
			float dy = posY - other.posY;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if (distance <= 140) {
				return true;
			}
		}
		return false;
	}

	public Ball copy() {
		return new Ball(colorIndex, number);
	}

	/**
	 * Starts a fall with upward speed 16 * speedScale, which tickGravity lowers by 12 per step:
	 * with speedScale 1 it goes 16, 4, -8, so isStopped turns true after two steps.
	 */
	public void launch(float speedScale) {
		stepSpeed = 0.025f;
		targetSpeed = gravity;
		verticalSpeed = 16 * speedScale;
		gravityTimer = 0;
	}

	/**
	 * Effect lifetimes indexed by kind and counted down in update; with symbols it has eleven
	 * entries, so kinds run 0 to 10.
	 */
	public static final float[] durations = new float[] { 60 * 60, 20, 20, 20, 20, 20, 20, 60 * 60, 60 * 60, 60 * 60, 60*60 };
	public static final String[] symbols = new String[] { " ", ">>", "S", "P", "A", "B", "C", "U", "L", "FF","Y" };
	public static final String[] colorNames = new String[] { "红", "绿", "黄", "蓝", "紫", "白", "黑" };
	/**
	 * RGB tints indexed by colorIndex; seven entries, like colorNames and altColors, so colour
	 * indices run 0 to 6.
	 */
	public static final int[] colors = new int[] { 0xff0000, 0x00ff00, 0xffff00, 0x0000ff, 0x9a03fd, 0xc16d20, 0x5128a6 };
	public static final int[] altColors = new int[] { 0x00ff00,0xff0000, 0x0000ff, 0xffff00, 0x0080ff, 0xc16d20, 0x5128a6 };

	public void setPose(float[] coords) {
		posX = coords[0];
		posY = coords[1];
		angle = coords[2];
	}

	public void applyPose(float[] coords) {
		posX = coords[0];
		posY = coords[1];
		angle = coords[2];
	}

	/**
	 * Colour history for pickColor: queuedColor is the last colour returned, previousColor the one
	 * before it.
	 */
	private static int previousColor;

	private static int queuedColor;
	/**
	 * Shared by every ball: loaded and created on the first effect, then reused, with the tint
	 * initializer recoloured for each new effect.
	 */
	public static ParticleSystem blastEffect;
	public static ParticleEmitter blastEmitter;
	private static ColorInitializer blastTint;
	
	/**
	 * Puts effectKind on a random ball, preferring one with kind 0: after the first pick it
	 * re-picks up to 20 times. Returns false only for an empty list. blast.bin is read on first
	 * use; a read failure is printed and the method carries on. The emitter is placed on the
	 * chosen ball and pre-run for 40 steps.
	 */
	public static boolean triggerBlast(LinkedList<Ball> balls, int effectKind) {
		int attempts = balls.size();
		if (attempts != 0) {
			// Try up to 20 more random picks to find a ball without an effect.
			Ball chosen = balls.get(MathUtil.randomInt(balls.size()));
			int retry = 20;
			while (chosen.kind != 0) {
				retry--;
				if(retry<0) break;
				chosen = balls.get(MathUtil.randomInt(balls.size()));
			}
			// An effect that is overwritten is already counted.
			if (chosen.kind == 0)
				activeBlastCount++;
			chosen.kind = effectKind;
			chosen.lifeTimer = durations[effectKind];
			chosen.flashAlpha = 3f;
			if(blastEffect==null) {
				blastEffect = new ParticleSystem();
				try {
					blastEffect.readFromStream(AssetLocator.resolve(GameConfig.particlePath+ "blast.bin").read());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(blastEmitter==null) {
				blastEmitter = blastEffect.createEffect(false);
				blastTint = new ColorInitializer(colors[chosen.colorIndex]);
				blastEmitter.addInitializer(blastTint);
			}

			blastTint.setColor(colors[chosen.colorIndex]);
			blastEmitter.placeSpawn(chosen.posX, chosen.posY);
			for (int i = 0; i < 40; i++) {
				blastEmitter.step();
			}
			

			return true;
		}
		return false;
	}
	public void markDead() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}

	public void unfreeze() {
		frozen = false;
	}

	/**
	 * Adds 4 to phase and 1 to number; phase wraps to 0 at 120, so it cycles every 30 calls.
	 */
	public void tickPhase() {
		phase += 4;
		number = number + 1;
		if (phase >= 120) {
			phase = 0;
		}
	}

	/**
	 * Starts an effect like triggerBlast but on this ball, only when it has none; returns whether
	 * it did.
	 */
	public boolean activate(int effectKind) {
		boolean isActive = false;
		if (kind == 0) {
			isActive = true;
			kind = effectKind;
			lifeTimer = durations[effectKind];
			flashAlpha = 3f;
			activeBlastCount++;
			if(blastEffect==null) {
				blastEffect = new ParticleSystem();
				try {
					blastEffect.readFromStream(AssetLocator.resolve(GameConfig.particlePath+"blast.bin").read());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(blastEmitter==null) {
				blastEmitter = blastEffect.createEffect(false);
				blastTint = new ColorInitializer(colors[colorIndex]);
				blastEmitter.addInitializer(blastTint);
			}

			blastTint.setColor(colors[colorIndex]);
			blastEmitter.placeSpawn(posX, posY);
			for (int i = 0; i < 40; i++) {
				blastEmitter.step();
			}
		}
		return isActive;
	}

	/**
	 * False when other has no positive value or its value lies strictly inside any range with a
	 * nonzero end; the ranges come from the screen's target spans or from TrackPath, chosen by
	 * Config.rangesFromTables. Otherwise the balls collide when closer than baseTileSize.
	 */
	public boolean overlaps(Ball other) {
		if (other.getValue() <= 0) {
			return false;
		}
		if (Config.rangesFromTables) {
			Span[] list = MarbleGameScreen.instance.targets;
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					Span segment = list[i];
					if (segment.end != 0 && (other.number > segment.start) && (other.number < segment.end)) {
						return false;
					}
				}
			}
		} else {
			for (int i = 0; i < TrackPath.getRangeList().size(); i++) {
				int[] segment = TrackPath.getRangeList().get(i);
				if (segment[1] != 0 && (other.number > segment[0]) && (other.number < segment[1])) {
					return false;
				}
			}
		}
		float dx = posX - other.posX;
		float dy = posY - other.posY;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		if (distance >= TrackPath.baseTileSize()) {
			return false;
		}
		return true;
	}
	public void setX(float x) {
		posX = x;
	}

	public void setY(float y) {
		posY = y;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Called once per frame. An active effect loses delta from lifeTimer and, once below zero, the
	 * ball returns to kind 0 and the shared count drops. Always returns true.
	 */
	public boolean update(float delta) {
		shieldTime--;
		if (kind != 0) {
			this.lifeTimer -= delta;
			if (lifeTimer < 0) {
				kind = 0;
				activeBlastCount--;
			}
		}
		phase += 4;
		if (phase >= 120) {
			phase = 0;
		}
		return true;
	}

	public float getTargetSpeed() {
		return this.targetSpeed;
	}

	public float getSavedX() {
		return this.savedX;
	}

	public float getSavedY() {
		return this.savedY;
	}

	public float getStepTimer() {
		return stepTimer;
	}

	public float getStepSpeed() {
		return this.stepSpeed;
	}

	public boolean isShielded() {
		return shieldTime > 0;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void freeze() {
		frozen = true;
	}

	public Ball resetValue() {
		number = 0;
		return this;
	}

	public void setShield() {
		// Lasts 400 update calls.
		shieldTime = 400;
	}

	public void setFastSpeed() {
		stepSpeed = 0.025f;
		targetSpeed = fastSpeed;
	}

	public void setNormalSpeed() {
		stepSpeed = 0.025f;
		targetSpeed = normalSpeed;
	}

	public void resetStepTimer() {
		// Starting below zero delays the next step: with stepSpeed 0.025 the timer must gather
		// 0.075 before tickStep fires.
		stepTimer = -0.05f;
	}

	public void savePosition() {
		savedX = posX;
		savedY = posY;
	}

	public float getFallProgress() {
		// Gives -1 right after launch(1) and 0.5 once the speed reaches -8.
		return -verticalSpeed / 16;
	}

	public void setStepSpeed(float step) {
		this.stepSpeed = step;
	}

	public void setSlowSpeed() {
		stepSpeed = 0.025f;
		targetSpeed = slowSpeed;
	}

	public float distanceTo(Ball other) {
		float dx = posX - other.posX;
		float dy = posY - other.posY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean inSameRing(Ball other) {
		// Gap between track values is at most one tile.
		return Math.abs(number - other.getValue()) <= TrackPath.getTileSize();
	}

	public boolean isInRing(Ball other) {
		// Same test as inSameRing, but false for null.
		return other != null && !(Math.abs(other.getValue() - number) > TrackPath.getTileSize());
	}

	public boolean isNearRing(Ball other) {
		// Looser test allowing baseTileSize plus 2.
		return other != null && !(Math.abs(other.getValue() - number) > TrackPath.baseTileSize() + 2);
	}

	public boolean isOutsideRing(Ball other) {
		// More than two tiles apart; other must not be null.
		return Math.abs(number - other.getValue()) > TrackPath.getTileSize() * 2;
	}

	public boolean isStopped() {
		return verticalSpeed <= 0;
	}

	// Kind 10 balls may leave the screen by up to 640 pixels before counting as out of bounds.
	public boolean isOutOfBounds() {
		// In wide mode the allowed area is a centred square: on a 1280x720 screen x must lie in
		// 280..1000 and y in -280..1000.
		if (GameData.isWide) {
			if (kind == 10) {
				if (posX > GameState.screenWidth+640 - (GameState.screenWidth - GameState.screenHeight) / 2
						|| posX < (GameState.screenWidth - GameState.screenHeight) / 2-640
						|| posY <  (GameState.screenHeight - GameState.screenWidth) / 2-640
						|| !(posY <= GameState.screenHeight+640 - (GameState.screenHeight - GameState.screenWidth) / 2)) {
					return true;
				}
			} else if (posX > GameState.screenWidth - (GameState.screenWidth - GameState.screenHeight) / 2
					|| posX < (GameState.screenWidth - GameState.screenHeight) / 2
					|| posY < (GameState.screenHeight - GameState.screenWidth) / 2
					|| posY > GameState.screenHeight - (GameState.screenHeight - GameState.screenWidth) / 2) {
				return true;
			}
		} else {
			if(kind ==10) {
				if(posX > GameState.screenWidth+640 || posX <-640 || posY < -640 || !(posY <= GameState.screenHeight+640)) {
					return true;
				}
			}else {
				if(posX > GameState.screenWidth || posX <0 || posY < 0 || !(posY <= GameState.screenHeight)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	public boolean isTouching(Ball other) {
		if (other.getValue() > 0) {
			float dx = posX - other.posX;
			float dy = posY - other.posY;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if (distance <= 64) {
				return true;
			}
		}
		return false;
	}

	public boolean tickGravity(float delta) {
		// Once 0.025 of time has gathered, lowers verticalSpeed by 12 and resets the timer; time
		// beyond 0.025 is dropped.
		gravityTimer += delta;
		if (gravityTimer >= 0.025f) {
			verticalSpeed = -12 + verticalSpeed;
			gravityTimer = 0;
			return true;
		}
		return false;
	}

	public boolean tickStep(float delta) {
		// Fires once per stepSpeed of gathered time; leftover time past stepSpeed is dropped.
		stepTimer += delta;
		if (stepTimer >= stepSpeed) {
			stepTimer = 0;
			return true;
		}
		return false;
	}

}
