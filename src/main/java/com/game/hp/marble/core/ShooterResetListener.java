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
        // Type 8 is the tween engine's COMPLETE event, so animating clears only when the whole
        // timeline ends.
        if (type == 8) shooter.animating = false;
    }
}
