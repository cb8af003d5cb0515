package com.teltatia.sprite;

/**
 * Listener set by the three-argument constructor; ignores every animation change.
 */
class SilentListener implements AnimationPlayer.AnimationListener {

	final AnimationPlayer player;

	SilentListener(AnimationPlayer player) {
		this.player = player;
	}

	@Override
	public void onAnimationChanged(int animation) {
	}

}
