/*
 * Keeps a running clock across spawns and colours each new particle from it through
 * DColorChangeModifier.setColor.
 */
package com.teltatia.particle.initializer;

import com.teltatia.particle.Particle;
import com.teltatia.particle.modifier.DColorChangeModifier;

/**
 * Colours each new particle between two 0xRRGGBB colours by the effect's running time, which moves
 * from colorBegin at fromTime to colorEnd at toTime. The time is counted from the particles: at each
 * spawn the age of the previously spawned particle is the time since its spawn.
 */
public class DGradualColorInitializer implements Initializer {
	private final int colorBegin, colorEnd;
	private final float fromTime, toTime;
	private Particle last;
	private float time;

	public DGradualColorInitializer(int colorBegin, int colorEnd, float fromTime, float toTime) {
		this.colorBegin = colorBegin;
		this.colorEnd = colorEnd;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void initialize(Particle particle) {
		if (last != null && last != particle) {
			// Nothing is added on the first spawn, or when the same particle object is spawned
			// again.
			time += last.getAge();
		}
		last = particle;
		// Example: fromTime 2, toTime 6 and time 3 give t = 0.25; when fromTime equals toTime the
		// first two tests decide, so there is no division by zero.
		float t = time <= fromTime ? 0 : time >= toTime ? 1 : (time - fromTime) / (toTime - fromTime);
		DColorChangeModifier.setColor(particle, colorBegin, colorEnd, t);
	}
}
