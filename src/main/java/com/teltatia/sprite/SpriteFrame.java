/*
 * Holds one animation frame: a list of parts taken from the owning sheet, placement data for each
 * part in parallel arrays, collision boxes and frame-level transform values. read() parses all of
 * these from the sheet stream and needs the sheet's parts to exist already, because part ids index
 * sheet.parts. All the draw helpers funnel into drawWithParts. It uses one of eight fixed
 * orientation cases for sheets without transforms, and otherwise a per-part position, rotation,
 * scale and alpha. Blend function and batch colour are changed for individual parts and reset
 * afterward.
 */
package com.teltatia.sprite;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;

import java.io.DataInputStream;

public class SpriteFrame {

	/**
	 * 拼凑该Frame的部分
	 */
	public FramePart parts[];

	public int index;
	/**
	 * 获取碰撞盒
	 */
	public FrameBox[] getBoxes() {
		return boxes;
	}

	/**
	 * 碰撞盒
	 */
	public FrameBox[] boxes;

	/**
	 * Transformation Data
	 */
	public int angle;

	/**
	 * The frame scale multiplies the caller's tx and ty in drawWithParts. Only the transform
	 * stream format overrides the default of 1.
	 */
	public float scaleX = 1f, scaleY = 1f;

	public float opacity = 1f;

	public int pivotX, pivotY;

	public int offsetX, offsetY;

	public SpriteSheet parentSheet;

	/**
	 * The per-part arrays are parallel to parts: index i in each one describes parts[i] within
	 * this frame.
	 */
	public float partX[];

	public float partY[];

	/**
	 * Orientation codes are only read for sheets without transforms; they select a draw case in
	 * drawWithParts.
	 */
	public byte partOrientations[];

	public float partRotation[];

	public float partOffsetX[];

	public float partOffsetY[];

	public float partAlpha[];

	public float partScaleX[];

	public float partScaleY[];

	public float partOriginX[];

	public float partOriginY[];

	/**
	 * The sheet passed to read. Its hasTransforms flag decides both parsing and drawing, while
	 * parentSheet supplies only the looping flag.
	 */
	private SpriteSheet sheet;

	public SpriteFrame() {
		super();
	}

	public SpriteFrame(SpriteSheet parent) {
		this.parentSheet = parent;
	}

	/**
	 * The layout is an optional frame transform block, a short part count, then per part a short
	 * id into sheet.parts plus its placement data, then a byte box count with five shorts per box.
	 * This needs the parent-sheet constructor, because parentSheet.looping is read here. Without
	 * transforms, alpha and both scales default to 1 and the other per-part values stay 0.
	 */
	protected void read(int index, DataInputStream dis, SpriteSheet sheet) {
		this.index = index;
		this.sheet = sheet;
		try {
			if (sheet.hasTransforms) {
				angle = dis.readShort();
				offsetX = dis.readShort();
				offsetY = dis.readShort();
				opacity = dis.readFloat();
				scaleX = dis.readFloat();
				scaleY = dis.readFloat();
				pivotX = dis.readShort();
				pivotY = dis.readShort();
			}

			short value = dis.readShort();
			partX = new float[value];
			partY = new float[value];
			partOrientations = new byte[value];
			partRotation = new float[value];
			partOffsetX = new float[value];
			partOffsetY = new float[value];
			partAlpha = new float[value];
			partScaleX = new float[value];
			partScaleY = new float[value];
			partOriginX = new float[value];
			partOriginY = new float[value];
			parts = new FramePart[value];
			for (int i = 0; i < value; i++) {
				short id = dis.readShort();
				FramePart fp = sheet.parts[id];
				if (sheet.hasTransforms) {
					// Non-looping sheets store most part values as shorts, while looping sheets
					// store all of them as floats. If this flag does not match the file, every
					// later field is misaligned.
					if (!parentSheet.looping) {
						partX[i] = dis.readShort();
						partY[i] = dis.readShort();
						partRotation[i] = dis.readShort();
						partOffsetX[i] = dis.readShort();
						partOffsetY[i] = dis.readShort();
						partAlpha[i] = dis.readFloat();
						partScaleX[i] = dis.readFloat();
						partScaleY[i] = dis.readFloat();
						partOriginX[i] = dis.readShort();
						partOriginY[i] = dis.readShort();
					} else {
						partX[i] = dis.readFloat();
						partY[i] = dis.readFloat();
						partRotation[i] = dis.readFloat();
						partOffsetX[i] = dis.readFloat();
						partOffsetY[i] = dis.readFloat();
						partAlpha[i] = dis.readFloat();
						partScaleX[i] = dis.readFloat();
						partScaleY[i] = dis.readFloat();
						partOriginX[i] = dis.readFloat();
						partOriginY[i] = dis.readFloat();
					}
				} else {
					partX[i] = dis.readShort();
					partY[i] = dis.readShort();
					partOrientations[i] = dis.readByte();
					partAlpha[i] = 1;
					partScaleX[i] = 1;
					partScaleY[i] = 1;
				}
				parts[i] = fp;
			}
			// The box count is a single signed byte, so the format allows at most 127 boxes per
			// frame.
			final byte total = dis.readByte();
			boxes = new FrameBox[total];
			for (int i = 0; i < total; i++) {
				final FrameBox fb = new FrameBox();
				fb.layer = dis.readShort();
				fb.x = dis.readShort();
				fb.y = dis.readShort();
				fb.width = dis.readShort();
				fb.height = dis.readShort();
				boxes[i] = fb;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawCentered(RenderBatch g2d) {
		drawAimed(g2d, GameState.viewWidth / 2, GameState.viewHeight / 2, false);
	}

	/**
	 * Additive blending (SRC_ALPHA, ONE) applies only to this draw, and afterwards the standard
	 * alpha blend is set, whatever was active before.
	 */
	public void drawCenteredBlended(RenderBatch g2d, boolean blend) {
		if (blend) {
			g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			drawAimed(g2d, GameState.viewWidth / 2, GameState.viewHeight / 2, false);
			g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} else
			drawAimed(g2d, GameState.viewWidth / 2, GameState.viewHeight / 2, false);
	}

	/**
	 * Centres the frame on the box centre as computed by the box base class.
	 */
	public void drawAtBox(RenderBatch g2d, FrameBox fbox) {
		drawAimed(g2d, fbox.centerX(), fbox.centerY(), false);
	}

	public void drawAt(RenderBatch g2d, float x, float y) {
		drawAimed(g2d, x, y, false);
	}

	public void drawAtBlended(RenderBatch g2d, float x, float y, boolean blend) {
		if (blend) {
			g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			drawAimed(g2d, x, y, false);
			g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} else
			drawAimed(g2d, x, y, false);
	}

	//frame's lowest draw method. all other draw-like method call this one.
	public void drawWithParts(RenderBatch g2d, float x, float y,
			float actAngle, boolean centerBase, boolean ignorePartData,
			float tx, float ty) {
		// tx and ty scale the whole frame and are multiplied by the frame's own scale. actAngle
		// adds to the frame angle. centerBase moves part positions around the frame origin instead
		// of rotating each part in place. The transform path also runs for sheets without
		// transforms when ignorePartData is set.
		final int l = parts.length;
		for (int i = 0; i < l; i++) {
			final FramePart p = parts[i];

			if (!p.visible)
				continue;

			// Parts whose image name ends with _filter.png are drawn additively, and normal alpha
			// blending is restored after the part.
			if (p.filtered)
				g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			float xx, yy, sx, sy;
			xx = x;
			yy = y;
			sx = tx * scaleX;
			sy = ty * scaleY;
			// Fixed-orientation path: each case mirrors with a negative x scale or adds 90, 180 or
			// 270 degrees, or both. It shifts the position by the part's width or height because
			// these cases rotate about origin 0,0. Codes outside 0 to 7 draw nothing.
			if (!sheet.hasTransforms && !ignorePartData) {
				switch (partOrientations[i]) {
				case 0:
					g2d.draw(p.region, xx + partX[i], yy + partY[i], 
									p.centerX,
									p.centerY, p.width, p.height, sx, sy,
							angle);
					break;
				case 1:
					g2d.draw(p.region, xx + partX[i], yy + partY[i]
									- p.height, 0, 0, p.width, p.height, -sx,
							sy, angle + 180);
					break;
				case 2:
					g2d.draw(p.region, p.width + (xx + partX[i]), yy + partY[i],
									0, 0, p.width, p.height, -sx, sy, angle + 0);
					break;
				case 3:
					g2d.draw(p.region, p.width + (xx + partX[i]), yy + partY[i]
									- p.height, 0, 0, p.width, p.height, sx, sy,
							angle + 180);
					break;
				case 4:
					g2d.draw(p.region, (xx + partX[i]) + p.height, yy
							+ partY[i] - p.height, 0, 0, p.width, p.height,
							-sx, sy, angle + 90);
					break;
				case 5:
					g2d.draw(p.region, xx + partX[i], yy + partY[i]
									- p.height, 0, 0, p.width, p.height, sx, sy,
							angle + 270);
					break;
				case 6:
					g2d.draw(p.region, (xx + partX[i]) + p.height, yy
							+ partY[i] + p.width - p.height, 0, 0, p.width,
							p.height, sx, sy, angle + 90);
					break;
				case 7:
					g2d.draw(p.region, xx + partX[i], yy + partY[i]
							+ p.width - p.height, 0, 0, p.width, p.height,
							-sx, sy, angle + 270);
					break;
				}
			} else {
				// Only a part alpha other than 1 touches the batch colour, and the current RGB is
				// kept. Afterwards the colour is reset to opaque white, not to its previous value.
				if (partAlpha[i] != 1) {
					g2d.setColor(g2d.red, g2d.green, g2d.blue, partAlpha[i]);
				}
				if (centerBase) {
					// rotate the part's centre around the frame origin
					final float tempx = partX[i] + p.centerX;
					final float tempy = partY[i] + p.centerY;
					// The part centre is converted to polar form, the radius is scaled by sx and
					// the combined angle in radians is subtracted (0.01745329 is pi/180). Example:
					// a centre at (10,0) with sx 1 and angle 90 gives theta of minus pi/2, so the
					// part centre lands at (0,-10) relative to x,y.
					final double d = Math.sqrt(tempx*tempx+tempy*tempy)*sx;
					final float theta = MathUtils.atan2(tempy, tempx) - 0.01745329f*(angle+actAngle);
					final float x1 = (float)(MathUtils.cos(theta)*d)-p.centerX;
					final float y1 = (float)(MathUtils.sin(theta)*d)-p.centerY;
					g2d.draw(p.region, x + x1, y + y1,
							p.centerX, p.centerY, p.width, p.height,
							sx * partScaleX[i], sy * partScaleY[i],
							-(-actAngle + angle + partRotation[i]));
				} else
					g2d.draw(p.region, xx + partX[i], yy + partY[i],
							p.centerX, p.centerY,
							p.width, p.height,
							sx * partScaleX[i], sy * partScaleY[i],
							-(angle + actAngle + partRotation[i]));
				if (partAlpha[i] != 1) {
					g2d.setColor(1, 1, 1, 1);
				}
			}
			if (p.filtered)
				g2d.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}


	public void drawRotated(RenderBatch g2d, float x, float y, float angle,
			boolean centerBase, float tx, float ty) {
		drawWithParts(g2d, x, y, angle, centerBase, false, tx, ty);
	}

	/**
	 * The rotate flag only selects centre-based positioning. No extra angle is added and the scale
	 * passed is 1.
	 */
	public void drawAimed(RenderBatch g2d, float x, float y, boolean rotate) {
		drawRotated(g2d, x, y, 0, rotate, 1, 1);
	}

	public void drawCenterPlain(RenderBatch g2d) {
		drawAimed(g2d, GameState.viewWidth / 2,
				GameState.viewHeight / 2, false);
	}

	/**
	 * Returns fresh copies shifted by GameState.halfWidth and halfHeight, leaving the frame's own
	 * boxes unchanged.
	 */
	public FrameBox[] copyBoxes() {
		FrameBox bs[] = getBoxes();
		FrameBox boxes[] = new FrameBox[bs.length];
		for (int i = 0; i < bs.length; i++) {
			boxes[i] = bs[i].copy();
			boxes[i].x += GameState.halfWidth;
			boxes[i].y += GameState.halfHeight;
		}
		return boxes;
	}
}
