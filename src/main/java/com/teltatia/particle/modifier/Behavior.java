/*
 * Holds a force's id and its current x and y components, the value a particle keeps for each named
 * force.
 */
package com.teltatia.particle.modifier;

/**
 * A named force that Particle.putBehavior keeps, so that it can apply only the change of it.
 */
public class Behavior {
	public int id;
	public float x, y;

	public Behavior(int id, float x, float y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
