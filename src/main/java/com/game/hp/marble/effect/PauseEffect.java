/*
 * Runs a pooled pause sprite that starts at three times its size and shrinks each update until it
 * finishes and notifies its listener. obtain reuses any inactive entry, and releaseAll releases
 * every sprite and empties the pool.
 */
package com.game.hp.marble.effect;

import com.teltatia.game2.GameConfig;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.render.batch.RenderBatch;

/**
 * Pause sprite that shrinks from triple size until it disappears.
 */
public class PauseEffect extends Effect {

	public float posX, posY;
	public AnimationPlayer sprite;
	private float life;
	private static PauseEffect[] pool = new PauseEffect[32];
	private static int count = 0;

	public PauseEffect(float x, float y) {
		sprite = new AnimationPlayer(GameConfig.resPath + "pause", true,
				true);
		reset(x, y);
	}

	public static PauseEffect obtain(float x, float y) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new PauseEffect(x, y);
				return pool[i];
			} else if (!pool[i].active) {
				return pool[i].reset(x, y);
			}
		}
		PauseEffect[] nt = new PauseEffect[pool.length * 2];
		for (int i = 0; i < pool.length; i++) {
			nt[i] = pool[i];
		}
		pool = nt;
		return obtain(x, y);
	}

	public static void releaseAll() {
		count = 0;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				pool[i].dispose();
				pool[i] = null;
			}
		}
	}

	private void dispose() {
		sprite.release();
		sprite = null;
	}

	@Override
	public void draw(RenderBatch g, float x, float y) {
		if (finished) {
			return;
		}

		// Frame 19 of the pause animation is drawn with life as both scale factors, so its size
		// follows the countdown.
		sprite.getFrame(19).drawRotated(g, x + posX, y + posY, 0.0F, false, life, life);
	}

	public PauseEffect reset(float x, float y) {
		posX = x;
		posY = y;
		finished = false;
		active = true;
		life = 3.0f;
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
		// Life drops 0.1 per update from 3.0, so the effect finishes after about 29 to 30 updates,
		// depending on float rounding.
		life -= 0.1f;

		if (life >= 0.1f) {
			return;
		}
		finished = true;
		listener.onFinish();
	}
}
