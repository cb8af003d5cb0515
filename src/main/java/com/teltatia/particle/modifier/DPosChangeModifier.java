package com.teltatia.particle.modifier;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;
import com.teltatia.particle.shape.PositionedShape;

/**
 * Moves the emitter's spawn shape once round the circle of radius about (centerX, centerY) while the
 * effect's running time goes from fromTime to toTime. The time is counted from the particles: at
 * each spawn the age of the previously spawned particle is the time since its spawn.
 */
public class DPosChangeModifier implements Modifier {
	private final PositionedShape shape;
	private final float centerX, centerY, radius, fromTime, toTime;
	private Particle last;
	private float time;

	public DPosChangeModifier(PositionedShape shape, float centerX, float centerY, float radius, float fromTime,
			float toTime) {
		this.shape = shape;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	@Override
	public void onSpawn(Particle particle) {
		if (last != null && last != particle) {
			time += last.getAge();
		}
		last = particle;
		if (time >= fromTime && time <= toTime) {
			float angle = MathUtils.PI2 * (toTime > fromTime ? (time - fromTime) / (toTime - fromTime) : 1);
			shape.setPosition(centerX + radius * MathUtils.cos(angle), centerY + radius * MathUtils.sin(angle));
		}
	}

	@Override
	public void onUpdate(Particle particle) {
	}
}
