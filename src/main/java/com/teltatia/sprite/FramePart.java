/*
 * Reads one drawable piece of a sprite sheet from a binary stream and holds the texture region
 * that the owning sheet attaches after reading. The leading kind byte selects which fields follow.
 * The half-size centre is then derived from width and height, and the filtered flag is set from
 * the name of the image at imageIndex.
 */
package com.teltatia.sprite;

import com.teltatia.game2.GameConfig;

import java.io.DataInputStream;

public class FramePart {

	public SpriteSheet sheet;

	public String label;

	public byte imageIndex;

	public int sourceX, sourceY, width, height, value;

	public float centerX, centerY;

	public int index;

	public int kind, clipX, clipY;

	public byte variant;
	public boolean visible = true;

	public int resourceId = -1;

	public boolean filtered;

	public void read(int index,DataInputStream dis, SpriteSheet sheet) {
		this.sheet = sheet;
		try {
			this.index = index;
			kind = dis.readByte();
			// When this flag is set the stream carries an extra variant byte before the
			// kind-specific fields, so the flag must match the layout of the data being read.
			if (GameConfig.isLowQuality) {
				variant = dis.readByte();
			}
			// Kinds 0 to 10 each consume their own field layout. Any other kind reads nothing
			// more, which leaves width and height at their current values, zero on a new part.
			switch (kind) {
			case 0:
				sourceX = dis.readShort();
				sourceY = dis.readShort();
				width = dis.readShort();
				height = dis.readShort();
				imageIndex = dis.readByte();
				break;
			case 1:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 2:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 3:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 4:
				resourceId = dis.readInt();
				sourceX = dis.readShort();
				sourceY = dis.readShort();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 5:
				resourceId = dis.readInt();
				sourceX = dis.readShort();
				sourceY = dis.readShort();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 6:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 7:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 8:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 9:
				resourceId = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				clipX = dis.readShort();
				clipY = dis.readShort();
				break;
			case 10:
				resourceId = dis.readInt();
				label = dis.readUTF();
				value = dis.readInt();
				break;

			}

			// The centre is used as the rotation origin when drawing. Example: width 33 and height
			// 20 give a centre of 16.5, 10.
			centerX = width / 2f;
			centerY = height / 2f;

			// imageIndex is only read for kind 0, so other kinds keep 0 and test the sheet's first
			// image name.
			if (sheet.imageNames[imageIndex].endsWith("_filter.png")) {
				filtered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public com.badlogic.gdx.graphics.g2d.TextureRegion region;

	public void setRegion(com.badlogic.gdx.graphics.g2d.TextureRegion region) {
		this.region = region;
	}

}
