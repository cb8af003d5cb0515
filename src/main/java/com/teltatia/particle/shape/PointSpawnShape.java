/*
 * Spawn shape that returns its stored position unchanged on every call.
 */
package com.teltatia.particle.shape;

public class PointSpawnShape extends PositionedShape {
	public PointSpawnShape(float xPosition, float yPosition){
		super(xPosition, yPosition);
	}

	@Override
	public void generate(float[] xYArray) {
		xYArray [0] = x;
		xYArray [1] = y;
	}
}
