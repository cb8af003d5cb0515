/*
 * Blends RGB between two packed 0xRRGGBB colours by t; setColor is static so that
 * DGradualColorInitializer can use the same blend without a modifier.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Sets hexColorBegin (0xRRGGBB) on spawn and moves to hexColorEnd while the age runs from fromTime
 * to toTime. The alpha is kept.
 */
public class DColorChangeModifier extends SpanModifier {
	private final int hexColorBegin, hexColorEnd;

	public DColorChangeModifier(int hexColorBegin, int hexColorEnd, float fromTime, float toTime) {
		super(fromTime, toTime);
		this.hexColorBegin = hexColorBegin;
		this.hexColorEnd = hexColorEnd;
	}

	@Override
	protected void apply(Particle particle, float t) {
		setColor(particle, hexColorBegin, hexColorEnd, t);
	}

	/** Sets the colour t (0 to 1) of the way from begin to end (0xRRGGBB), keeping the alpha. */
	public static void setColor(Particle particle, int begin, int end, float t) {
		particle.setColor(channel(begin, end, 16, t), channel(begin, end, 8, t), channel(begin, end, 0, t),
				particle.getColor().a);
	}

	private static float channel(int begin, int end, int shift, float t) {
		int from = (begin >> shift) & 0xff;
		int to = (end >> shift) & 0xff;
		// Blends one byte, then scales it to 0 to 1: from 0xFF0000 to 0x0000FF at t 0.5, red and
		// blue are both 127.5 / 255 = 0.5.
		return (from + (to - from) * t) / 255f;
	}
}
