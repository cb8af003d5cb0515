package com.game.hp.marble;

import com.game.hp.marble.effect.FinishListener;

/**
 * Finish callback that saves progress through the main screen (game.board).
 */
class BoardUpdateListener1 implements FinishListener {
	final MarbleGameScreen controller;

	BoardUpdateListener1(MarbleGameScreen ctrl) {
		this.controller = ctrl;
	}

	@Override
	public void onFinish() {
		this.controller.game.board.saveProgress();
	}
}
