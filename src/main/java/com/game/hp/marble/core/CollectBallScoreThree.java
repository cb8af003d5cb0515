/*
 * Finish listener for a popped ball. It triggers the ball's prop through RollEngine and removes
 * the ball from poppedBalls. It then adds 200 points and floats the resulting "+" text at the
 * ball's position.
 */
package com.game.hp.marble.core;

import com.game.hp.marble.GameData;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.effect.FinishListener;
import com.game.hp.marble.effect.FloatingText;

class CollectBallScoreThree implements FinishListener {
    final RollEngine engine;
    private final Ball ball;

    CollectBallScoreThree(RollEngine engine, Ball ball) {
        this.engine = engine;
        this.ball = ball;
    }

    @Override
    public void onFinish() {
        // Prop handling comes before the removal from poppedBalls.
        RollEngine.triggerProp(this.engine, this.ball);
        this.engine.poppedBalls.remove(this.ball);
        MarbleGameScreen.addEffect(FloatingText.obtain("+" + GameData.getInstance().addRoundedScore(200), 16777215, this.ball.posX, this.ball.posY));
    }
}
