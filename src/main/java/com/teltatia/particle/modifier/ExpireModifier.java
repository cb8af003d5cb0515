/*
 * Gives each particle a random life span once, at spawn, and changes nothing on later updates.
 */
package com.teltatia.particle.modifier;

import com.badlogic.gdx.math.MathUtils;
import com.teltatia.particle.Particle;

/**
 * Gives each particle a life in [minLife, maxLife]; Particle.update kills it past that age.
 */
public class ExpireModifier implements Modifier {
	private final float minLife, maxLife;

	public ExpireModifier(float minLife, float maxLife) {
		this.minLife = minLife;
		this.maxLife = maxLife;
	}

	@Override
	public void onSpawn(Particle particle) {
		// MathUtils.random(float, float) picks a value between the two bounds; e.g. 1 and 3 give
		// anything from 1 to 3, and equal bounds give every particle the same life.
		particle.setLifeLimit(MathUtils.random(minLife, maxLife));
	}

	@Override
	public void onUpdate(Particle particle) {
	}
}
