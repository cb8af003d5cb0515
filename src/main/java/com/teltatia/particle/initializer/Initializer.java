/*
 * One spawn-time setup step; each implementation sets some particle property once.
 */
package com.teltatia.particle.initializer;

import com.teltatia.particle.Particle;

/**
 * Runs once per spawned particle, after the spawn shape has placed it.
 */
public interface Initializer {
	public void initialize(Particle particle);
}
