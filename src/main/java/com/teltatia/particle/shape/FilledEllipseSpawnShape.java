/*
 * Spawn shape that yields points inside an ellipse around its position.
 */
package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class FilledEllipseSpawnShape extends SizedSpawnShape {
	public FilledEllipseSpawnShape(float x, float y, float radiusX, float radiusY) {
		super (x, y, radiusX, radiusY);
	}
	
	// picks a point inside the ellipse
	@Override
	public void generate (float [] xyArray) {
		float angle = 2.0f * (MathUtils.PI * MathUtils.random());
		// Each axis is scaled by its own random factor in [0, 1), which keeps (x/radiusX)² +
		// (y/radiusY)² below 1, so the point stays inside.
		xyArray[0] = x + MathUtils.cos(angle) * radiusX * MathUtils.random();
		xyArray[1] = y + MathUtils.sin(angle) * radiusY * MathUtils.random();
	}
}
