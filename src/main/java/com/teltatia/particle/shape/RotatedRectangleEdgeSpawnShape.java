package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class RotatedRectangleEdgeSpawnShape extends RectangleEdgeSpawnShape{
	private float rotation;
	public RotatedRectangleEdgeSpawnShape (float x, float y, float height, float width, float rotation){
		super(x, y, height, width);
		this.rotation = rotation;
	}
	
	@Override
	public void generate (float [] xYArray) {
		// The edge point's offset is taken around zero so the rotation terms act about the
		// shape's position, which is added last.
		super.generate(xYArray);
		float horizontal = xYArray[0] - x;
		float vertical = xYArray[1] - y;

		float effX = (float) (horizontal * Math.cos(rotation) - vertical * Math.sin(rotation));
		float effY = (float) (vertical * Math.cos(rotation) + horizontal * Math.sin(rotation));

		xYArray[0] = effX + x;
		xYArray[1] = y + effY;
	}
}
