/*
 * Finish callback that plays the staradd sound whenever the effect it is attached to finishes.
 */
package com.game.hp.marble;

import com.game.hp.marble.effect.FinishListener;
import com.teltatia.assets.SoundPlayer;

class StarAddSoundListener2 implements FinishListener {
	final MarbleGameScreen controller;

	StarAddSoundListener2(MarbleGameScreen ctrl) {
		this.controller = ctrl;
	}

	@Override
	public void onFinish() {
		SoundPlayer.play("staradd");
	}
}
