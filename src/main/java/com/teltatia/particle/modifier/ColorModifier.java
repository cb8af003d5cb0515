/*
 * Blends a particle's RGB linearly from one colour to another by the fraction t given to apply,
 * each channel on its own, leaving alpha alone.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets the from colour (0 to 1 per channel) on spawn and moves to the to colour while the age runs
 * from fromTime to toTime. The alpha is kept.
 */
public class ColorModifier extends SpanModifier {
	private final float fromRed, toRed, fromGreen, toGreen, fromBlue, toBlue;

	public ColorModifier(float fromRed, float toRed, float fromGreen, float toGreen, float fromBlue, float toBlue,
			float fromTime, float toTime) {
		super(fromTime, toTime);
		this.fromRed = fromRed;
		this.toRed = toRed;
		this.fromGreen = fromGreen;
		this.toGreen = toGreen;
		this.fromBlue = fromBlue;
		this.toBlue = toBlue;
	}

	@Override
	protected void apply(Particle particle, float t) {
		// Example: fromRed 1, toRed 0.5 and t 0.5 give red 0.75.
		particle.setColor(fromRed + (toRed - fromRed) * t, fromGreen + (toGreen - fromGreen) * t,
				fromBlue + (toBlue - fromBlue) * t, particle.getColor().a);
	}
}
