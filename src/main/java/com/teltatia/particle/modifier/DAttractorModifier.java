/*
 * Drives a per-particle force through Particle's named behaviors: each update measures the
 * distance to the attractor point and either re-aims the force along it or clears it. The static
 * counter gives every modifier its own behavior id, so several attractors on one particle keep
 * separate forces.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * Within radius of (x, y) and while the age runs from fromTime to toTime, pulls the particle towards
 * (x, y) with a force of size acceleration, re-aimed every update as a named behavior. Outside, the
 * force is zeroed before the behavior is removed, as removal alone leaves it applied.
 */
public class DAttractorModifier implements Modifier {
	private static int nextId;
	private final int id = ++nextId;
	private final float x, y, radius, acceleration, fromTime, toTime;

	public DAttractorModifier(float x, float y, float radius, float acceleration, float fromTime, float toTime) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.acceleration = acceleration;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	// a reused particle still lists the behavior, while reset has cleared its force
	@Override
	public void onSpawn(Particle particle) {
		particle.removeBehavior(id);
	}

	@Override
	public void onUpdate(Particle particle) {
		float dx = x - particle.getX();
		float dy = y - particle.getY();
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float age = particle.getAge();
		// distance > 0 avoids dividing by zero when the particle sits on the point. Example: point
		// (0, 0), particle (3, 4) and acceleration 10 give distance 5 and force (-6, -8).
		if (age >= fromTime && age <= toTime && distance <= radius && distance > 0) {
			particle.putBehavior(id, dx / distance * acceleration, dy / distance * acceleration);
		} else {
			particle.putBehavior(id, 0, 0);
			particle.removeBehavior(id);
		}
	}
}
