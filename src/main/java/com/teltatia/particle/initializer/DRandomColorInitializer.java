/*
 * Shares one random colour among runs of successive particles: left counts down, and a new colour
 * is drawn when it runs out.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * Picks a random colour for every particleSum successive particles (at least one), keeping alpha.
 */
public class DRandomColorInitializer implements Initializer {
	private final int particleSum;
	private int left;
	private float red, green, blue;

	public DRandomColorInitializer(int particleSum) {
		this.particleSum = particleSum;
	}

	@Override
	public void initialize(Particle particle) {
		// left starts at 0, so the first particle draws a colour. With particleSum 3, particles 1
		// and 4 draw; with a sum of 0 or less, every particle draws.
		if (--left <= 0) {
			left = particleSum;
			red = MathUtils.random();
			green = MathUtils.random();
			blue = MathUtils.random();
		}
		particle.setColor(red, green, blue, particle.getColor().a);
	}
}
