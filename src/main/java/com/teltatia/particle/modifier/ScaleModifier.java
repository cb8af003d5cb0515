/*
 * Scales a particle's two axes linearly between their start and end values across an age window,
 * with SpanModifier deciding when and how far.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets the from scale on spawn and moves each axis to its to scale while the age runs from
 * fromTime to toTime.
 */
public class ScaleModifier extends SpanModifier {
	private final float fromScaleX, toScaleX, fromScaleY, toScaleY;

	public ScaleModifier(float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float fromTime,
			float toTime) {
		super(fromTime, toTime);
		this.fromScaleX = fromScaleX;
		this.toScaleX = toScaleX;
		this.fromScaleY = fromScaleY;
		this.toScaleY = toScaleY;
	}

	@Override
	protected void apply(Particle particle, float t) {
		// Both axes use the same t, so they finish together; e.g. X 1 to 3 and Y 2 to 0 at t = 0.5
		// give (2, 1).
		particle.setScale(fromScaleX + (toScaleX - fromScaleX) * t, fromScaleY + (toScaleY - fromScaleY) * t);
	}
}
