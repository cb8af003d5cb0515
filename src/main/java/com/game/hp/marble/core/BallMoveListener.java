/*
 * When a tween completes, sets the tweened ball's track value one baseTileSize ahead of or behind
 * the stored reference ball, unfreezes it, resets the shooter, and asks the RollEngine held as the
 * tween's user data to resolve a chain from that ball.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class BallMoveListener implements TweenCallback {
	Ball ball;
	boolean forward;
	public BallMoveListener(Ball ball, boolean forward) {
		this.ball = ball;
		this.forward = forward;
	}
	@Override
	public void onEvent(int type, BaseTween<?> source) {

		if (type == TweenCallback.COMPLETE) {

			Ball ball = (Ball) ((Tween) source).getTarget();

			RollEngine engine = (RollEngine) source.getUserData();

			float pos = this.ball.getValue();
			if (forward) {
				ball.setValue(this.ball.getValue() + TrackPath.baseTileSize());
			} else {
				ball.setValue(this.ball.getValue() - TrackPath.baseTileSize());
			}
			ball.unfreeze();
			engine.shooterReset();
			engine.tryResolveChain(ball, 0, true, true);
		}
	}


}
