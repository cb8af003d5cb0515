package com.teltatia.game2.input;

import com.teltatia.game2.GameScreen;
import com.teltatia.game2.NullScreen;
import com.teltatia.render.batch.RenderBatch;

/**
 * Every screen callback is empty, so showing, updating, drawing and touch input have no effect.
 * Only the game reference is kept.
 */
public class GameInputHandler extends NullScreen {
	public GameScreen game;

	public GameInputHandler(GameScreen game) {
		super();
		this.game = game;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onTouchDown(float x, float y, int pointer) {
	}

	@Override
	public void drawScreen(RenderBatch batch) {
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void onTouchUp(float x, float y, int pointer) {
	}

	@Override
	public void onTapEnd(float x, float y, int pointer) {
	}

	@Override
	public void onDragBegin(float x, float y, int pointer) {
	}

	@Override
	public void onTouchDrag(float x, float y, int pointer) {
	}

	@Override
	public void onTapBegin(float x, float y, int pointer) {
	}

	@Override
	public void onShow() {
	}

}
