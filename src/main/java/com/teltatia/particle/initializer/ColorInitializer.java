/*
 * Colours particles either from per-channel random ranges or from one fixed tint. The same
 * initialize serves both the Initializer path and the Modifier spawn hook, and nothing changes
 * afterwards, as onUpdate is empty.
 */
package com.teltatia.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;
import com.teltatia.particle.modifier.Modifier;

/**
 * A random RGB in the ranges (0 to 1), keeping the alpha. The int forms set a fixed 0xRRGGBB tint.
 * As a modifier it colours the particle on spawn only.
 */
public class ColorInitializer implements Initializer, Modifier {
	private float minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue;

	public ColorInitializer(float minRed, float maxRed, float minGreen, float maxGreen, float minBlue, float maxBlue) {
		this.minRed = minRed;
		this.maxRed = maxRed;
		this.minGreen = minGreen;
		this.maxGreen = maxGreen;
		this.minBlue = minBlue;
		this.maxBlue = maxBlue;
	}

	public ColorInitializer(int rgb) {
		setColor(rgb);
	}

	public void setColor(int rgb) {
		// Min and max are set equal, so the random draw always returns the tint: 0x336699 gives
		// 0.2, 0.4 and 0.6.
		minRed = maxRed = ((rgb >> 16) & 0xff) / 255f;
		minGreen = maxGreen = ((rgb >> 8) & 0xff) / 255f;
		minBlue = maxBlue = (rgb & 0xff) / 255f;
	}

	@Override
	public void initialize(Particle particle) {
		particle.setColor(MathUtils.random(minRed, maxRed), MathUtils.random(minGreen, maxGreen),
				MathUtils.random(minBlue, maxBlue), particle.getColor().a);
	}

	@Override
	public void onSpawn(Particle particle) {
		initialize(particle);
	}

	@Override
	public void onUpdate(Particle particle) {
	}
}
