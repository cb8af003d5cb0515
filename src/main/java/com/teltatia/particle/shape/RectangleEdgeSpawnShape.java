package com.teltatia.particle.shape;

import com.badlogic.gdx.math.MathUtils;

public class RectangleEdgeSpawnShape extends DualSizedShape {
	public RectangleEdgeSpawnShape (float x, float y, float height, float width){
		super (x, y, height, width);
	}
	
	@Override
	public void generate (float [] xyArray){
		// halfHeight offsets x and halfWidth offsets y. One axis picks a side, the other a point
		// along that side.
		if (MathUtils.randomBoolean()) {
			xyArray[0] = x + (MathUtils.randomBoolean()? 1 : -1) * halfHeight;
			xyArray[1] = y - halfWidth + MathUtils.random() * width;
		} else {
			xyArray[0] = x - halfHeight + MathUtils.random() * height;
			xyArray[1] = y + (MathUtils.randomBoolean()? 1 : -1) * halfWidth;
		}
	}
}
