/*
 * Applies the same constant downward force to every particle through AccelerationInitializer; the
 * bounds are equal, so there is no randomness.
 */
package com.teltatia.particle.initializer;

/**
 * A fixed downward acceleration of 9.81; particle space is y-up (placeSpawn flips y).
 */
public class GravityInitializer extends AccelerationInitializer {
	public GravityInitializer() {
		super(0, 0, -9.81f, -9.81f);
	}
}
