/*
 * Gives each new particle one random constant force, drawn for each axis on its own from the x and
 * y ranges and applied through Particle.applyForce at spawn.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

public class AccelerationInitializer implements Initializer {
	private final float minAx, maxAx, minAy, maxAy;

	public AccelerationInitializer(float minAx, float maxAx, float minAy, float maxAy) {
		this.minAx = minAx;
		this.maxAx = maxAx;
		this.minAy = minAy;
		this.maxAy = maxAy;
	}

	@Override
	public void initialize(Particle particle) {
		particle.applyForce(MathUtils.random(minAx, maxAx), MathUtils.random(minAy, maxAy));
	}
}
