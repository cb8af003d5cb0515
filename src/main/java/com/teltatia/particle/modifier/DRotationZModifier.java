/*
 * Changes a particle's spin speed, not its angle, linearly between two speeds by the fraction t
 * given to apply.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Spins the particle about Z: the spin speed (degrees per time unit) starts at fromRotation and
 * moves to toRotation while the age runs from fromTime to toTime.
 */
public class DRotationZModifier extends SpanModifier {
	private final float fromRotation, toRotation;

	public DRotationZModifier(float fromRotation, float toRotation, float fromTime, float toTime) {
		super(fromTime, toTime);
		this.fromRotation = fromRotation;
		this.toRotation = toRotation;
	}

	@Override
	protected void apply(Particle particle, float t) {
		// Example: 0 to 360 at t 0.5 gives 180 degrees per time unit.
		particle.setRotationSpeed(fromRotation + (toRotation - fromRotation) * t);
	}
}
