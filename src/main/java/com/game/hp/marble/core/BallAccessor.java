/*
 * Lets the tween engine read and write a Ball's pose: type 1 is x, 2 is y, 3 is x and y, 4 is x, y
 * and angle, and getValues returns how many values it filled. Writing type 4 also has the ball's
 * RollEngine compact the chain after it, so such a ball needs a roll engine set.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.TweenAccessor;

public class BallAccessor implements TweenAccessor<Ball>{

	@Override
	public int getValues(Ball ball, int tweenType, float[] returnValues) {
		
		int combineCount = 1;
		switch (tweenType) {
		case 1:
			returnValues[0] = ball.posX;
			combineCount = 1;
			break;
		case 2:
			returnValues[0] = ball.posY;
			combineCount = 1;
			break;
		case 3:
			returnValues[0] = ball.posX;
			returnValues[1] = ball.posY;
			combineCount = 2;
			break;
		case 4:
			returnValues[0] = ball.posX;
			returnValues[1] = ball.posY;
			returnValues[2] = ball.getAngle();
			combineCount = 3;
			break;
		default:
			assert (false);
			// Returns -1 for unknown types; the assert fires only with assertions enabled.
			combineCount = -1;
			break;
		}
		return combineCount;
	}

	@Override
	public void setValues(Ball ball, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1:
			ball.setX(newValues[0]);
			break;
		case 2:
			ball.setY(newValues[0]);
			break;
		case 3:
			ball.applyPose(newValues);
			break;
		case 4:
			ball.applyPose(newValues);
			ball.getRollEngine().compactAfter(ball);
			break;
		default:
			assert (false);
			break;
		}
	}

}
