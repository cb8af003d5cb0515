/*
 * Moves the emitter rather than the particles. Each spawn advances a clock by the previous
 * particle's age and places the spawn shape on a circle at that fraction of a turn; nothing
 * happens per update.
 */
package com.teltatia.particle.modifier;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;
import com.teltatia.particle.shape.PositionedShape;

/**
 * Moves the emitter's spawn shape once round the circle of radius about (centerX, centerY) while the
 * effect's running time goes from fromTime to toTime. The time is counted from the particles: at
 * each spawn the age of the previously spawned particle is the time since its spawn.
 */
public class DPosChangeModifier extends SpanModifier {
	private final PositionedShape shape;
	private final float centerX, centerY, radius;
	private Particle last;
	private float time;

	public DPosChangeModifier(PositionedShape shape, float centerX, float centerY, float radius, float fromTime,
			float toTime) {
		super(fromTime, toTime);
		this.shape = shape;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	@Override
	public void onSpawn(Particle particle) {
		if (last != null && last != particle) {
			time += last.getAge();
		}
		last = particle;
		float t = progress(time);
		// Applied only when progress returns 0 or more. Example: t 0.25 is a quarter turn, putting
		// the shape at (centerX, centerY + radius).
		if (t >= 0)
			apply(particle, t);
	}

	@Override
	public void onUpdate(Particle particle) {
	}

	@Override
	protected void apply(Particle particle, float t) {
		shape.setPosition(centerX + radius * MathUtils.cos(MathUtils.PI2 * t), centerY + radius * MathUtils.sin(MathUtils.PI2 * t));
	}
}
