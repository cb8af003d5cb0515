/*
 * Launches each particle at a random angle within a cone around heading and at a random speed from
 * the given range.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * A jet: direction heading ± range/2 in degrees, speed in [velocityMin, velocityMax]. The
 * velocity is stored negated, as Particle.update moves against it.
 */
public class DInjectionInitializer implements Initializer {
	private final float heading, velocityMin, velocityMax, range;

	public DInjectionInitializer(float heading, float velocityMin, float velocityMax, float range) {
		this.heading = heading;
		this.velocityMin = velocityMin;
		this.velocityMax = velocityMax;
		this.range = range;
	}

	@Override
	public void initialize(Particle particle) {
		// Example: heading 90 and range 30 give angles from 75 to 105 degrees; range 0 gives a
		// straight jet along heading.
		float angle = heading + MathUtils.random(-range / 2, range / 2);
		float speed = MathUtils.random(velocityMin, velocityMax);
		particle.setVelocity(-speed * MathUtils.cosDeg(angle), -speed * MathUtils.sinDeg(angle));
	}
}
