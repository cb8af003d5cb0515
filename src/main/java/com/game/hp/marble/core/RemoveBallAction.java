/*
 * Finish listener that only removes its ball from the engine's poppedBalls list, with no score,
 * text or prop.
 */
package com.game.hp.marble.core;

import com.game.hp.marble.effect.FinishListener;

class RemoveBallAction implements FinishListener {
    final RollEngine engine;
    private final Ball ball;

    RemoveBallAction(RollEngine engine, Ball ball) {
        this.engine = engine;
        this.ball = ball;
    }

    @Override
    public void onFinish() {
        this.engine.poppedBalls.remove(this.ball);
    }
}
