/*
 * Spawn shape that picks a point in a rectangle centered on its position and turned about that
 * center by a fixed angle.
 */
package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class RotatedFilledRectangleSpawnShape extends FilledRectangleSpawnShape{
	private float rotation;
	
	public RotatedFilledRectangleSpawnShape(float x, float y, float height, float width, float rotation) {
		super(x, y, height, width);
		this.rotation = rotation;
	}
	
	@Override
	public void generate(float[] xYArray) {

		float effX = - halfHeight + MathUtils.random() * height;
		float effy = - halfWidth + MathUtils.random() * width;

		// This rotates the offset by rotation radians, because Math.cos and Math.sin take radians;
		// the center is added only afterward.
		float xR = (float) (effX * Math.cos(rotation) - effy * Math.sin(rotation));
		float yR = (float) (effX * Math.sin(rotation) + effy * Math.cos(rotation));

		xYArray [0] = xR + x;
		xYArray [1] = yR + y;
	}
}
