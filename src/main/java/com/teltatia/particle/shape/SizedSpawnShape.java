/*
 * Base for spawn shapes sized by one radius per axis; the three-argument constructor passes the
 * same radius to both axes.
 */
package com.teltatia.particle.shape;

public abstract class SizedSpawnShape extends PositionedShape {
	protected float radiusX, radiusY;
	
	public SizedSpawnShape(float x, float y, float radius) {
		this(x, y, radius, radius);
	}
	
	public SizedSpawnShape(float x,  float y, float radiusX, float radiusY) {
		super(x, y);
		setRadiusX(radiusX);
		setRadiusY(radiusY);
	}
	
	public void setRadiusX(float radiusX) {
		this.radiusX = radiusX;
	}
	
	public void setRadiusY(float radiusY) {
		this.radiusY = radiusY;
	}
}
