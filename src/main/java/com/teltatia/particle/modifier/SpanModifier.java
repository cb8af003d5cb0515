/*
 * Shared timing for modifiers that interpolate a value: spawn applies t = 0, and each update maps
 * the particle's age to a fraction of the window and applies it only inside that window.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * A modifier that sets its from value on spawn and moves to its to value while the particle's age
 * runs from fromTime to toTime.
 */
public abstract class SpanModifier implements Modifier {
	protected final float fromTime, toTime;

	protected SpanModifier(float fromTime, float toTime) {
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	/** How far time is through the span, 0 to 1, or -1 outside it. */
	protected float progress(float time) {
		// Outside the window nothing is applied, so after toTime the value keeps whatever the last
		// in-window update set.
		if (time < fromTime || time > toTime)
			return -1;
		// e.g. a window of 2 to 4 at age 3 gives (3 - 2) / (4 - 2) = 0.5; a zero-length window
		// gives 1, so the value jumps straight to the end.
		return toTime > fromTime ? (time - fromTime) / (toTime - fromTime) : 1;
	}

	/** Sets the value at t (0 to 1) of the span. */
	protected abstract void apply(Particle particle, float t);

	@Override
	public void onSpawn(Particle particle) {
		// Spawn always sets the from value, even when the window starts later.
		apply(particle, 0);
	}

	@Override
	public void onUpdate(Particle particle) {
		float t = progress(particle.getAge());
		// progress returns -1 outside the window; t of exactly 0 at fromTime is still applied.
		if (t >= 0)
			apply(particle, t);
	}
}
