/*
 * Gives each new particle a random starting velocity, each axis drawn on its own from its range.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * Particle.update moves the position against the stored velocity, so it is stored negated.
 */
public class VelocityInitializer implements Initializer {
	private final float minVx, maxVx, minVy, maxVy;

	public VelocityInitializer(float minVx, float maxVx, float minVy, float maxVy) {
		this.minVx = minVx;
		this.maxVx = maxVx;
		this.minVy = minVy;
		this.maxVy = maxVy;
	}

	@Override
	public void initialize(Particle particle) {
		// Example: vx from 1 to 2 is stored as -1 to -2, so the particle moves in +x.
		particle.setVelocity(-MathUtils.random(minVx, maxVx), -MathUtils.random(minVy, maxVy));
	}
}
