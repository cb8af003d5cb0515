package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets fromAlpha on spawn and moves to toAlpha while the age runs from fromTime to toTime.
 */
public class AlphaModifier implements Modifier {
	private final float fromAlpha, toAlpha, fromTime, toTime;

	public AlphaModifier(float fromAlpha, float toAlpha, float fromTime, float toTime) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		particle.setAlpha(fromAlpha);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			float t = toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1;
			particle.setAlpha(fromAlpha + (toAlpha - fromAlpha) * t);
		}
	}
}
