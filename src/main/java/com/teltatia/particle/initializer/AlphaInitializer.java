/*
 * Sets each new particle's alpha to a random value between minAlpha and maxAlpha; equal bounds
 * give every particle the same alpha.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

public class AlphaInitializer implements Initializer {
	private final float minAlpha, maxAlpha;

	public AlphaInitializer(float minAlpha, float maxAlpha) {
		this.minAlpha = minAlpha;
		this.maxAlpha = maxAlpha;
	}

	@Override
	public void initialize(Particle particle) {
		particle.setAlpha(MathUtils.random(minAlpha, maxAlpha));
	}
}
