package com.teltatia.sprite;

/**
 * Listener set by the one-argument constructor; ignores every animation change.
 */
class NoOpListener implements AnimationPlayer.AnimationListener {

	final AnimationPlayer player;

	NoOpListener(AnimationPlayer player) {
		this.player = player;
	}

	@Override
	public void onAnimationChanged(int animation) {
	}

}
