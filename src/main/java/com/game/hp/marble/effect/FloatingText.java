/*
 * Runs pooled text that rises and fades over repeated updates, then reports to its listener once.
 * update sets finished, but a pool entry is reused only after recycle clears active, so both steps
 * are needed before obtain hands it out again.
 */
package com.game.hp.marble.effect;

import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;

/**
 * Text that flies up and fades out.
 */
public class FloatingText extends Effect {

	public String text;
	public int color;
	public float posX, posY;
	public float alpha = 1.0f;
	public float velocityY;

	public FloatingText(String text, int color, float x, float y) {
		reset(text, color, x, y);
	}

	/**
	 * Returns the first empty slot as new text or the first inactive entry reset, and doubles the
	 * pool and retries when every slot holds active text.
	 */
	public static FloatingText obtain(String text, int color, float x, float y) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new FloatingText(text, color, x, y);
				return pool[i];
			} else if (!pool[i].active) {
				return pool[i].reset(text, color, x, y);
			}
		}
		FloatingText[] nt = new FloatingText[pool.length * 2];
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
		// Text is drawn at size 16, offset by the caller's x and y. The colour is reset to opaque
		// white so the fade alpha does not carry into later draws.
		g.setFont(GameState.fonts.getFont(16));
		g.setRgb(color);
		g.setColor(g.red, g.green, g.blue, alpha);
		g.drawString(text, posX + x, posY + y, 3);
		g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public FloatingText reset(String s, int c, float x, float y) {
		text = s;
		color = c;
		posX = x;
		posY = y;
		finished = false;
		active = true;
		alpha = 1.0f;
		velocityY = -1.0f;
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
		// velocityY is -1, so the text rises one unit per update. From an alpha of 1.0 it fades out
		// after about 100 updates.
		posY += velocityY;
		alpha -= 0.01f;
		if (isFaded()) {
			listener.onFinish();
			finished = true;
		}
	}

	/**
	 * Clamps alpha to zero when it first goes negative, so alpha never stays below zero.
	 */
	public boolean isFaded() {
		if (alpha < 0.0f) {
			alpha = 0.0f;
			return true;
		}
		return false;
	}

	private static FloatingText[] pool = new FloatingText[32];
}
