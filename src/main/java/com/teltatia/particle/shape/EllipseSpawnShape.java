package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class EllipseSpawnShape extends SizedSpawnShape{
	public EllipseSpawnShape(float xPosition, float yPosition, float radius) {
		super(xPosition, yPosition, radius);
	}
	
	// picks a point on the outline of the ellipse
	@Override
	public void generate (float [] xyArray) {
		// 2 × PI is one full turn in radians; each axis is scaled by its own radius.
		float angle = 2.0f * (MathUtils.PI * MathUtils.random());

		xyArray[0] = x + MathUtils.cos(angle) * radiusX;
		xyArray[1] = y + MathUtils.sin(angle) * radiusY;
	}
}
