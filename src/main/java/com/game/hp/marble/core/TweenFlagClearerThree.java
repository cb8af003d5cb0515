/*
 * Resets the game's animating flag to false when the tween completes; events other than COMPLETE
 * are ignored here.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

class TweenFlagClearerThree implements TweenCallback {
    final MarbleShooter game;

    TweenFlagClearerThree(MarbleShooter game) {
        this.game = game;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        if (type == TweenCallback.COMPLETE) {
            game.animating = false;
        }
    }
}
