/*
 * Spawn shape that picks a uniform point in a rectangle centered on its position, with x spanning
 * height and y spanning width.
 */
package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class FilledRectangleSpawnShape extends DualSizedShape{

	public FilledRectangleSpawnShape(float x, float y, float height, float width) {
		super(x, y, height, width);
	}
	
	@Override
	public void generate(float[] xYArray) {
		xYArray [0] = x - halfHeight + MathUtils.random() * height;
		xYArray [1] = y - halfWidth + MathUtils.random() * width;
	}
	
	
}
