/*
 * The two hooks every particle modifier supplies: a single call at spawn and one call per update.
 */
package com.teltatia.particle.modifier;

import com.teltatia.particle.Particle;

/**
 * onSpawn runs once after the initializers; onUpdate runs every update before the particle moves.
 */
public interface Modifier {
	public void onSpawn(Particle particle);

	public void onUpdate(Particle particle);
}
