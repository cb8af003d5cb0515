/*
 * Animation listener that plays the door_opening sound on frames 0 and 2, but only while the
 * referenced MainScreen's state equals 1; other frames and states play nothing.
 */
package com.game.hp.marble;

import com.teltatia.assets.SoundPlayer;
import com.teltatia.sprite.AnimationPlayer;

class DoorSoundListener implements AnimationPlayer.AnimationListener {
	final MainScreen board;

	DoorSoundListener(MainScreen b) {
		this.board = b;
	}

	@Override
	public void onAnimationChanged(int frame) {
		if (this.board.state == 1) {
			if (frame == 0)
				SoundPlayer.play("door_opening");
			else if (frame == 2)
				SoundPlayer.play("door_opening");
		}
	}
}
