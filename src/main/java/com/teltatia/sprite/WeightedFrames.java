package com.teltatia.sprite;

import com.teltatia.game2.GameConfig;
import com.teltatia.render.batch.RenderBatch;

import java.io.DataInputStream;

public class WeightedFrames {

	/**
	 * Returns the frame active at time ticks * GameConfig.playerSpeed, looping over the summed
	 * weights. Example: weights {2,3}, time 7 wraps to 2, so frames[1] is returned. The total
	 * weight must not be zero.
	 */
	public SpriteFrame pickFrame(int ticks) {
		int counter = 0;
		int time = ticks * GameConfig.playerSpeed;
		int maxDuration = 0;
		for (int i = 0; i < frames.length; i++) {
			maxDuration += weights[i];
		}
		if (time >= maxDuration) {
			time = time % maxDuration;
		}
		for (int i = 0; i < frames.length; i++) {
			counter += weights[i];
			// Strict comparison: a time equal to a running total belongs to the next frame.
			if (counter > time)
				return frames[i];
		}
		return null;
	}

	public SpriteFrame[] frames;

	public short[] weights;

	public int position;

	/**
	 * Reads a leading byte that is skipped, a frame count, then (sheet frame index, weight) pairs.
	 * The sheet's frames must already be read.
	 */
	protected void read(int position, DataInputStream dis, SpriteSheet sheet) {
		try {
			this.position = position;
			dis.readByte();
			final short number = dis.readShort();
			frames = new SpriteFrame[number];
			weights = new short[number];
			for (int i = 0; i < number; i++) {
				frames[i] = sheet.frames[dis.readShort()];
				weights[i] = dis.readShort();
			}
		} catch (Exception e) {
			// read errors are ignored; the action keeps what was read so far
		}
	}	

	/**
	 * Needs at least one frame.
	 */
	public void draw(RenderBatch g2d) {
		frames[0].drawCenterPlain(g2d);		
	}

}
