/*
 * Runs a pooled text popup that stays in place while its font shrinks and its alpha fades, then
 * reports to its listener once. obtain reuses any inactive entry, reset restores alpha to 1 and
 * the timer to 120, and each update lowers both until alpha goes below zero.
 */
package com.game.hp.marble.effect;

import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;

/**
 * Text popup that fades out in place.
 */
public class ScorePopup extends Effect {

	public String text;
	public int color;
	public float posX, posY;
	public float alpha = 1.0f;
	public float velocityY;
	private int timer;

	public ScorePopup(String text, int color, float x, float y) {
		reset(text, color, x, y);
	}

	public static ScorePopup obtain(String text, int color, float x, float y) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new ScorePopup(text, color, x, y);
				return pool[i];
			} else if (!pool[i].active) {
				return pool[i].reset(text, color, x, y);
			}
		}
		ScorePopup[] nt = new ScorePopup[pool.length * 2];
		for (int i = 0; i < pool.length; i++) {
			nt[i] = pool[i];
		}
		pool = nt;
		return obtain(text, color, x, y);
	}

	public static void releaseAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				pool[i].dispose();
				pool[i] = null;
			}
		}
	}

	private void dispose() {
	}

	@Override
	public void draw(RenderBatch g, float x, float y) {
		if (finished) {
			return;
		}
		// timer doubles as the font size, so the text begins at size 120 and shrinks 2 per update.
		g.setFont(GameState.fontMedium.forSize(timer));
		g.setRgb(color);
		g.setColor(g.red, g.green, g.blue, alpha);
		g.drawString(text, posX, posY, 3);
		g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public ScorePopup reset(String s, int c, float x, float y) {
		text = s;
		color = c;
		posX = x;
		posY = y;
		finished = false;
		active = true;
		alpha = 1.0f;
		velocityY = -1.5f;
		timer = 120;
		return this;
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void update() {
		if (finished) {
			return;
		}
		timer -= 2;
		// Alpha falls 0.02 per update, so the popup fades after about 50 updates, when the font
		// size has reached about 20.
		alpha -= 0.02f;
		if (isFaded()) {
			// The listener is notified when the fade ends. It fires once, because finished blocks
			// later updates.
			listener.onFinish();
			finished = true;
		}
	}

	public boolean isFaded() {
		if (alpha < 0.0f) {
			alpha = 0.0f;
			return true;
		}
		return false;
	}

	private static ScorePopup[] pool = new ScorePopup[32];
}
