package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class RotatedRectangleEdgeSpawnShape extends RectangleEdgeSpawnShape{
	private float rotation;
	public RotatedRectangleEdgeSpawnShape (float x, float y, float height, float width){
		super(x, y, height, width);
	}
	
	@Override
	public void generate (float [] xYArray) {
		// The corner offset is taken around zero so the rotation terms act about the shape's
		// position, which is added last.
		float horizontal = (MathUtils.randomBoolean()? 1 : -1) * halfHeight;
		float vertical = (MathUtils.randomBoolean()? 1 : -1) * halfWidth;

		float effX = (float) (horizontal * Math.cos(rotation) - vertical * Math.sin(rotation));
		float effY = (float) (vertical * Math.cos(rotation) + effX * Math.sin(rotation));

		xYArray[0] = effX + x;
		xYArray[1] = y + effY;
	}
}
