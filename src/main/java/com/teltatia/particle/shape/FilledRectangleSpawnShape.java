package com.teltatia.particle.shape;

import com.badlogic.gdx.math.d;

public class FilledRectangleSpawnShape extends DualSizedShape{

	public FilledRectangleSpawnShape(float x, float y, float height, float width) {
		super(x, y, height, width);
	}
	
	@Override
	public void generate(float[] xYArray) {
		// Starts from x - halfHeight and y - halfWidth; height is added along x and width along y.
		xYArray [0] = x - halfHeight + d.b() * height;
		xYArray [1] = y - halfWidth + d.b() * width;
	}
	
	
}
