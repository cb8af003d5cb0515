package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets the from colour (0 to 1 per channel) on spawn and moves to the to colour while the age runs
 * from fromTime to toTime. The alpha is kept.
 */
public class ColorModifier implements Modifier {
	private final float fromRed, toRed, fromGreen, toGreen, fromBlue, toBlue, fromTime, toTime;

	public ColorModifier(float fromRed, float toRed, float fromGreen, float toGreen, float fromBlue, float toBlue,
			float fromTime, float toTime) {
		this.fromRed = fromRed;
		this.toRed = toRed;
		this.fromGreen = fromGreen;
		this.toGreen = toGreen;
		this.fromBlue = fromBlue;
		this.toBlue = toBlue;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		particle.setColor(fromRed, fromGreen, fromBlue, particle.getColor().a);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			float t = toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1;
			particle.setColor(fromRed + (toRed - fromRed) * t, fromGreen + (toGreen - fromGreen) * t,
					fromBlue + (toBlue - fromBlue) * t, particle.getColor().a);
		}
	}
}
