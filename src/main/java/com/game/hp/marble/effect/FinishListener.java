/*
 * Completion callback that BallEffect, SpriteAnimation and OrbitEffect invoke when their update
 * finishes.
 */
package com.game.hp.marble.effect;

public interface FinishListener {
	public void onFinish();
}
