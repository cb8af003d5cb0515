/*
 * Implementations write a generated point's x into xy[0] and y into xy[1].
 */
package com.teltatia.particle.shape;

public interface SpawnShape {
	public void generate(float [] xy);
}
