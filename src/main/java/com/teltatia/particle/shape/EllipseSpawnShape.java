package com.teltatia.particle.shape;

import com.badlogic.gdx.math.d;

public class EllipseSpawnShape extends SizedSpawnShape{
	public EllipseSpawnShape(float xPosition, float yPosition, float radius) {
		super(xPosition, yPosition, radius);
	}
	
	// picks a point on the outline of the ellipse
	@Override
	public void generate (float [] xyArray) {
		// 2 × 3.1415927 is one full turn in radians; each axis is scaled by its own radius.
		float angle = 2.0f * (3.1415927f * d.b());

		xyArray[0] = x + d.b(angle) * radiusX;
		xyArray[1] = y + d.a(angle) * radiusY;
	}
}
