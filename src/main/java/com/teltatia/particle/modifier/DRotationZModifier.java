package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Spins the particle about Z: the spin speed (degrees per time unit) starts at fromRotation and
 * moves to toRotation while the age runs from fromTime to toTime.
 */
public class DRotationZModifier implements Modifier {
	private final float fromRotation, toRotation, fromTime, toTime;

	public DRotationZModifier(float fromRotation, float toRotation, float fromTime, float toTime) {
		this.fromRotation = fromRotation;
		this.toRotation = toRotation;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		particle.setRotationSpeed(fromRotation);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			float t = toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1;
			particle.setRotationSpeed(fromRotation + (toRotation - fromRotation) * t);
		}
	}
}
