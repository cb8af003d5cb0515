/*
 * On each call with a non-empty track list, rolls once per colour (blue, green, yellow, orange,
 * purple) against the chance tied to that colour's upgrade level. It calls Ball.triggerBlast with
 * colour index 1 to 5 for each roll that passes, so several blasts can fire in one call. An empty
 * list skips every roll.
 */
package com.game.hp.marble.core;

import com.teltatia.game2.util.MathUtil;
import com.game.hp.marble.GameData;

import java.util.LinkedList;

public class BallSpawner {
    public void spawnBalls(LinkedList trackBalls) {
        if (!trackBalls.isEmpty()) {
            MathUtil.nextInt(1000);
            // A roll passes when the draw exceeds 1000 minus the chance; for example, a chance of
            // 50 needs a draw above 950.
            if (MathUtil.nextInt(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorBlue]]) {
                Ball.triggerBlast(trackBalls, 1);
            }
            if (MathUtil.nextInt(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorGreen]]) {
                Ball.triggerBlast(trackBalls, 2);
            }
            if (MathUtil.nextInt(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorYellow]]) {
                Ball.triggerBlast(trackBalls, 3);
            }
            if (MathUtil.nextInt(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorOrange]]) {
                Ball.triggerBlast(trackBalls, 4);
            }
            if (MathUtil.nextInt(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorPurple]]) {
                Ball.triggerBlast(trackBalls, 5);
            }
        }
    }
}
