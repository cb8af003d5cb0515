package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets the from scale on spawn and moves each axis to its to scale while the age runs from
 * fromTime to toTime.
 */
public class ScaleModifier implements Modifier {
	private final float fromScaleX, toScaleX, fromScaleY, toScaleY, fromTime, toTime;

	public ScaleModifier(float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float fromTime,
			float toTime) {
		this.fromScaleX = fromScaleX;
		this.toScaleX = toScaleX;
		this.fromScaleY = fromScaleY;
		this.toScaleY = toScaleY;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		particle.setScale(fromScaleX, fromScaleY);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			float t = toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1;
			particle.setScale(fromScaleX + (toScaleX - fromScaleX) * t, fromScaleY + (toScaleY - fromScaleY) * t);
		}
	}
}
