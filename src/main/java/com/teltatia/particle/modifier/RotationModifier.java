/*
 * Turns a particle linearly from one rotation to another across an age window; SpanModifier
 * decides when to call apply and with what fraction.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets fromRotation (degrees) on spawn and turns to toRotation while the age runs from fromTime to
 * toTime.
 */
public class RotationModifier extends SpanModifier {
	private final float fromRotation, toRotation;

	public RotationModifier(float fromRotation, float toRotation, float fromTime, float toTime) {
		super(fromTime, toTime);
		this.fromRotation = fromRotation;
		this.toRotation = toRotation;
	}

	@Override
	protected void apply(Particle particle, float t) {
		// Linear mix of the two angles; e.g. from 0 to 90 at t = 0.5 gives 45, and t = 0 gives
		// exactly fromRotation.
		particle.setRotation(fromRotation + (toRotation - fromRotation) * t);
	}
}
