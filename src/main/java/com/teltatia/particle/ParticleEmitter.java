/*
 * Keeps a fixed pool of particles in an array: the first activeCount slots are live, and later
 * slots hold dead particles ready for reuse. Each update adds up a fractional spawn rate and
 * spawns whole particles at points from the spawn shape. It then runs the modifiers and each
 * particle's own update, and swaps dead particles past the active range. Initializers and
 * modifiers also run at spawn, and the listener fires when no particles remain after an update.
 */
package com.teltatia.particle;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;
import com.teltatia.particle.initializer.Initializer;
import com.teltatia.particle.modifier.Modifier;
import com.teltatia.particle.shape.PositionedShape;

import java.util.ArrayList;
import java.util.Random;

public class ParticleEmitter {
	private PositionedShape spawnShape;
	private float originX;
	private float originY;
	private int maxParticles;
	/**
	 * The loops use these counts rather than the list sizes, so the lists must grow only through
	 * addInitializer and addModifier.
	 */
	private int initializerCount;
	private final ArrayList<Initializer> initializers;
	private int modifierCount;
	private final ArrayList<Modifier> modifiers;
	private int activeCount;
	private Particle [] particles;
	private boolean updating = true;
	private int capacity;
	private int spawnCount;
	private boolean continuous;
	private Random random;
	private float minRate;
	private float maxRate;
	private final float spawnPosition []  = new float[2];
	/**
	 * Fractional particles owed across frames; only whole ones are spawned.
	 */
	private float spawnAccumulator;
	private float startRotation;
	private final TextureRegion [] regions;
	private boolean useBlend = true;
	private float updateStep = 0.04f;
	private Listener listener;
	private int blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

	public interface Listener {
		public void onEvent();
	}

	public ParticleEmitter(PositionedShape shape, float minRate, float maxRate, int maxCount, TextureRegion[] regions) {
		listener = new NoOpEmitterListener (this); 
		
		// maxParticles starts unbounded and becomes each particle's reuse limit; capacity is the
		// pool size.
		this.maxParticles = Integer.MAX_VALUE;
		this.initializers = new ArrayList<Initializer>();
		this.modifiers = new ArrayList<Modifier>();
		this.spawnShape = shape;
		this.spawnCount = 1;
		this.random = new Random();
		this.continuous = true;
		particles = new Particle[maxCount];
		this.minRate = minRate;
		this.maxRate = maxRate;
		this.capacity = maxCount;
		this.regions = regions;

		// the origin is the center of the largest region
		int widest = 0;
		int tallest = 0;
		// Width and height are taken separately, so regions of 32×16 and 16×64 give the origin
		// (16, 32).
		for (int i = 0; i < regions.length; i++) {
			if (widest <= regions[i].getRegionWidth()) {
				widest = regions[i].getRegionWidth();
			}

			if (tallest <= regions[i].getRegionHeight()) {
				tallest = regions[i].getRegionHeight();
			}
		}
		setOrigin(widest * 0.5f, tallest * 0.5f);
	}

	private void spawn(float delta) {
		spawnAccumulator += pickRate() * delta;
		// Example: a rate of 30 at delta 0.05 adds 1.5, so one particle spawns and 0.5 carries
		// over. When the pool is full, nothing is subtracted, so owed particles build up and come
		// out as soon as slots free.
		int owed = MathUtils.floor(spawnAccumulator);

		int toSpawn = Math.min(capacity - activeCount, owed);

		// keep the fractional remainder for the next frame
		spawnAccumulator -= toSpawn;

		for (int i = 0; i < toSpawn; i++) {
			spawnParticle();
		}
	}

	private float pickRate() {
		if (minRate == maxRate) {
			return minRate;
		} else {
			return minRate + (maxRate - minRate) * MathUtils.random();
		}
	}

	private void spawnParticle() {
		Particle[] particle = particles;
		int activeCount = this.activeCount;

		if (activeCount >= capacity) {
			return;
		}
		// The slot just past the active range is either empty or holds a particle that was swapped
		// there when it died.
		Particle object = particle[activeCount];
		spawnShape.generate(spawnPosition);

		float x = spawnPosition[0];
		float y = spawnPosition[1];

		// reuse a dead particle stored past the active range when there is one
		if (object != null) {
			object.reset();
			object.setPosition(x, y);
		} else {
			// A region is picked only when a slot is first filled; reused particles keep theirs.
			int index = this.random.nextInt(this.regions.length);
			object = particle[activeCount] = new Particle(this, x, y, regions[index]);
		}
		object.setRotation(startRotation);

		ArrayList<Initializer> initializers = this.initializers;
		// Initializers and modifiers run from the last added to the first. They run after position
		// and rotation are set, so they may override both.
		for (int i = initializerCount - 1; i >= 0; i--) {
			Initializer initializer = initializers.get(i);
			initializer.initialize(object);
		}
		ArrayList<Modifier> modifiers = this.modifiers;
		for (int i = modifierCount - 1; i >= 0; i--) {
			Modifier modifier = modifiers.get(i);
			modifier.onSpawn(object);
		}

		this.activeCount++;
	}

	public float getOriginX() {
		return originX;
	}

	public void update(float delta) {
		if (continuous) {
			spawn(delta);
		}

		Particle[] particles = this.particles;

		ArrayList<Modifier> modifiers = this.modifiers;
		int modifierCount = this.modifierCount - 1;

		// Iterating downward lets a dead particle swap with the last active one without skipping
		// anything, because the particle moved into slot i has already been updated.
		for (int i = activeCount - 1; i >= 0; i--) {
			Particle particle = particles[i];
			for (int ii = modifierCount; ii >= 0; ii--) {
				modifiers.get(ii).onUpdate(particle);
			}
			particle.update(delta);
			// swap the dead particle behind the last active one
			if (particle.isDead()) {
				activeCount--;
				int last = activeCount;
				particles[i] = particles[last];
				particles[last] = particle;
			}
		}
		// This fires on every update that ends with no active particles, including updates before
		// anything has spawned.
		if (activeCount <= 0) {
			listener.onEvent();
		}
	}

	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;

		// Every particle in the pool, live or dead, gets the new offset; new particles read it in
		// their constructor.
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] != null) {
				particles[i].setOffset(originX, originY);
			}
		}
	}
	public void setMaxParticles(int maxParticles) {
		this.maxParticles = maxParticles;
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] != null) {
				particles[i].setReuseLimit(maxParticles);
			}
		}

	}

	public int getMaxParticles() {
		return maxParticles;
	}

	public void draw(RenderBatch batch) {
		// additive blending (SRC_ALPHA, ONE) while drawing, then back to (SRC_ALPHA, ONE_MINUS_SRC_ALPHA)
		if (useBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}

		Particle [] particles = this.particles;
		for (int i = activeCount -1; i >= 0; i--){
			particles[i].draw(batch);
		}

		if (useBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	public void drawAt(RenderBatch batch, float x, float y) {
		if (useBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}

		Particle [] particles = this.particles;
		for (int i = activeCount -1; i >= 0; i--){
			// y is negated before it reaches the particle, which adds it to its shifted position.
			particles[i].drawAt(batch, x, -y);
		}

		if (useBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void addInitializer(Initializer initializer) {
		initializers.add(initializer);
		initializerCount++;
	}

	public void addModifier(Modifier modifier) {
		modifiers.add(modifier);
		modifierCount++;
	}

	public void setUseBlend(boolean useBlend) {
		this.useBlend = useBlend;
	}

	public float getOriginY() {
		return originY;
	}

	public void step() {
		update(updateStep);
	}

	public void setUpdateStep(float updateStep) {
		this.updateStep = updateStep;
	}

	public void placeSpawn(float x, float y) {
		// The shape receives screenHeight minus y, so y 100 on a 480-high screen places the spawn
		// at 380.
		spawnShape.setPosition(x, GameState.screenHeight - y);
	}
}
