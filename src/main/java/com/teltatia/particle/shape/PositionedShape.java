/*
 * Base for spawn shapes anchored at a point that setPosition can move.
 */
package com.teltatia.particle.shape;

public abstract class PositionedShape implements SpawnShape{
	protected float x;
	protected float y;

	public PositionedShape(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
