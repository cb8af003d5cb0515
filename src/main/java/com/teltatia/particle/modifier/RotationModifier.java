package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets fromRotation (degrees) on spawn and turns to toRotation while the age runs from fromTime to
 * toTime.
 */
public class RotationModifier implements Modifier {
	private final float fromRotation, toRotation, fromTime, toTime;

	public RotationModifier(float fromRotation, float toRotation, float fromTime, float toTime) {
		this.fromRotation = fromRotation;
		this.toRotation = toRotation;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		particle.setRotation(fromRotation);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			float t = toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1;
			particle.setRotation(fromRotation + (toRotation - fromRotation) * t);
		}
	}
}
