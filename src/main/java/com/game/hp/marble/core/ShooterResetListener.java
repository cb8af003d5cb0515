/*
 * Tween callback that clears the shooter's animating flag when the animateBounce timeline it is
 * attached to completes, which lets aiming and firing resume.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

class ShooterResetListener implements TweenCallback {
    final MarbleShooter shooter;

    ShooterResetListener(MarbleShooter shooter) {
        this.shooter = shooter;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // animating clears only when the whole timeline ends.
        if (type == TweenCallback.COMPLETE) shooter.animating = false;
    }
}
