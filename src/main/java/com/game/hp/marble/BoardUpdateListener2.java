package com.game.hp.marble;

import com.game.hp.marble.effect.FinishListener;

/**
 * Finish callback that refreshes the screen's board. The board must be set first.
 */
class BoardUpdateListener2 implements FinishListener {
	final MarbleGameScreen controller;

	BoardUpdateListener2(MarbleGameScreen ctrl) {
		this.controller = ctrl;
	}

	@Override
	public void onFinish() {
		this.controller.board.refresh();
	}
}
