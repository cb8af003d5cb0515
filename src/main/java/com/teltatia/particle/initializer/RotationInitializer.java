/*
 * Gives each new particle a random starting rotation between min and max degrees; its spin is left
 * to other steps.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * Initial rotation in degrees.
 */
public class RotationInitializer implements Initializer {
	private final float min, max;

	public RotationInitializer(float min, float max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public void initialize(Particle particle) {
		particle.setRotation(MathUtils.random(min, max));
	}
}
