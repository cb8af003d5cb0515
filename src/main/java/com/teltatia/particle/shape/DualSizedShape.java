/*
 * Base for rectangle spawn shapes. It keeps width and height along with their halves, and the
 * setters refresh each half with its full size.
 */
package com.teltatia.particle.shape;

public abstract class DualSizedShape extends PositionedShape {
	protected float width, halfWidth;
	protected float height, halfHeight;
	
	public DualSizedShape(float x, float y, float height, float width) {
		super(x, y);
		
		setHeight(height);
		setWidth(width);
	}
	
	public void setWidth(float width) {
		this.width = width;
		this.halfWidth = 0.5f * width;
	}
	
	public void setHeight(float height) {
		this.height = height;
		this.halfHeight = 0.5f * height;
	}
}
