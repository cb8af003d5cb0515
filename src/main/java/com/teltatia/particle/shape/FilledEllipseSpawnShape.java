package com.teltatia.particle.shape;

import com.badlogic.gdx.math.d;

public class FilledEllipseSpawnShape extends SizedSpawnShape {
	public FilledEllipseSpawnShape(float drawX, float drawY, float radX, float radY) {
		super (drawX, drawY, radX, radY);
	}
	
	// picks a point inside the ellipse
	@Override
	public void generate (float [] xyArray) {
		// Each axis gets an extra separate factor, unlike the outline version.
		float angle = 2.0f * (3.1415927f * d.b());
		xyArray[0] = x + d.b(angle) * radiusX * d.b();
		xyArray[1] = y + d.a(angle) * radiusY * d.b();
	}
}
