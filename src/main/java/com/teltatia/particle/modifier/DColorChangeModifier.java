package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets hexColorBegin (0xRRGGBB) on spawn and moves to hexColorEnd while the age runs from fromTime
 * to toTime. The alpha is kept.
 */
public class DColorChangeModifier implements Modifier {
	private final int hexColorBegin, hexColorEnd;
	private final float fromTime, toTime;

	public DColorChangeModifier(int hexColorBegin, int hexColorEnd, float fromTime, float toTime) {
		this.hexColorBegin = hexColorBegin;
		this.hexColorEnd = hexColorEnd;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		setColor(particle, 0);
	}

	@Override
	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age >= fromTime && age <= toTime) {
			setColor(particle, toTime > fromTime ? (age - fromTime) / (toTime - fromTime) : 1);
		}
	}

	private void setColor(Particle particle, float t) {
		particle.setColor(channel(16, t), channel(8, t), channel(0, t), particle.getColor().a);
	}

	private float channel(int shift, float t) {
		int from = (hexColorBegin >> shift) & 0xff;
		int to = (hexColorEnd >> shift) & 0xff;
		return (from + (to - from) * t) / 255f;
	}
}
