/*
 * Picks a uniform random heading from 0 to 360 degrees and sets a velocity of size lineSpeed along
 * it, plus a fixed spin.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * Sends the particle outward in a random direction at lineSpeed, so the particles form a growing
 * circle, and spins it by radiusSpeed degrees per time unit.
 */
public class DCircleInitializer implements Initializer {
	private final float lineSpeed;
	private final int radiusSpeed;

	public DCircleInitializer(float lineSpeed, int radiusSpeed) {
		this.lineSpeed = lineSpeed;
		this.radiusSpeed = radiusSpeed;
	}

	@Override
	public void initialize(Particle particle) {
		float angle = MathUtils.random(360f);
		// Stored negated: an angle of 90 gives (0, -lineSpeed), so the particle moves towards +y.
		particle.setVelocity(-lineSpeed * MathUtils.cosDeg(angle), -lineSpeed * MathUtils.sinDeg(angle));
		particle.setRotationSpeed(radiusSpeed);
	}
}
