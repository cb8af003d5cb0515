/*
 * Fades a particle's alpha linearly: apply receives a fraction t and sets the alpha that far
 * between the two values.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets fromAlpha on spawn and moves to toAlpha while the age runs from fromTime to toTime.
 */
public class AlphaModifier extends SpanModifier {
	private final float fromAlpha, toAlpha;

	public AlphaModifier(float fromAlpha, float toAlpha, float fromTime, float toTime) {
		super(fromTime, toTime);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}

	@Override
	protected void apply(Particle particle, float t) {
		// Example: fromAlpha 1, toAlpha 0 and t 0.25 give 0.75.
		particle.setAlpha(fromAlpha + (toAlpha - fromAlpha) * t);
	}
}
