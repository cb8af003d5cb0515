/*
 * Loads a sprite sheet from a binary asset in this order: image names, parts, frames and actions,
 * with each later section indexing into the earlier ones. Textures are shared by all sheets
 * through three static parallel vectors holding name, asset and reference count. loadTexture
 * increments a count or loads and appends a new entry; clear decrements counts and disposes and
 * removes entries that reach zero. Each instance also keeps a growable array of animation players
 * managed through addSlot and removeSlot.
 */
package com.teltatia.sprite;

import com.badlogic.gdx.Gdx;
import com.teltatia.game2.GameConfig;
import com.teltatia.render.core.ImageAsset;
import com.teltatia.assets.AssetLocator;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SpriteSheet {

	/**
	 * The three static vectors are parallel, so index i in each refers to the same texture. Any
	 * addition or removal must keep them aligned.
	 */
	private static Vector<ImageAsset> textureCache = new Vector<ImageAsset>();
	/** 图片数组，key */
	private static Vector<String> textureNames = new Vector<String>();

	private static Vector<Integer> textureRefCounts = new Vector<Integer>();

	public static void printMemory() {
		Gdx.app
				.debug("engine", "================MEMORY USE(ActionGroup)===================");
		Gdx.app.debug(
				"engine",
				"Auth datas with:" + textureNames.size() + " "
						+ textureCache.size() + " "
						+ textureRefCounts.size());
		for (int i = 0; i < textureNames.size(); i++)
			Gdx.app.debug(
					"engine",
					"name: ["
							+ textureNames.get(i) + "], instance = "
							+ String.valueOf(textureRefCounts.get(i)));
		Gdx.app.debug("engine", "=======================END OF PRINT==========================");

	}

	public FramePart parts[];
	public SpriteFrame frames[];
	public WeightedFrames actions[];

	private boolean cleared;

	public String sourceName;

	public ImageAsset textures[];

	private int lastIndex;

	public String imageNames[];

	public int slotCapacity = 16;

	public AnimationPlayer slots[] = new AnimationPlayer[slotCapacity];

	public int slotCount = 0;

	/**
	 * The order matters: parts need textures for their regions, frames look up parts by id and
	 * actions look up frames by id. Any exception aborts the rest of the read and is only printed.
	 */
	private void readSheet(DataInputStream dis, boolean hasTransforms) {
		try {
			int imageCount = dis.readByte();
			imageNames = new String[imageCount];
			textures = new ImageAsset[imageCount];
			for (int i = 0; i < imageCount; i++) {
				// Names get the resource path prefix and a .png suffix. A duplicate within the
				// same sheet is logged but still loaded, which adds another reference.
				imageNames[i] = GameConfig.resPath + dis.readUTF() + ".png";
				for (int j = 0; j < i; j++) {
					if (imageNames[i].equals(imageNames[j])) {
						Gdx.app.error("engine", "Sprite Image Error "
								+ sourceName);
					}
				}
				ImageAsset texture = loadTexture (imageNames[i]);
				textures[i] = texture;
			}
			final short partNumber = dis.readShort();
			parts = new FramePart[partNumber];
			for (int i = 0; i < partNumber; i++) {
				parts[i] = new FramePart();
				parts[i].read(i, dis, this);
				// The region is the part's source rectangle within its image. For kinds that read
				// no source fields, the source x and y stay 0.
				parts[i].setRegion(new com.badlogic.gdx.graphics.g2d.TextureRegion(
						textures[parts[i].imageIndex].texture,
						parts[i].sourceX, parts[i].sourceY, parts[i].width,
						parts[i].height));
			}
			final short frameNumber = dis.readShort();
			frames = new SpriteFrame[frameNumber];
			for (int i = 0; i < frameNumber; i++) {
				frames[i] = new SpriteFrame(this);
				frames[i].read(i, dis, this);
			}
			final short actionNumber = dis.readShort();
			actions = new WeightedFrames[actionNumber];
			for (int i = 0; i < actionNumber; i++) {
				actions[i] = new WeightedFrames();
				actions[i].read(i, dis, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasTransforms;

	public boolean looping;

	public byte data[];

	/**
	 * The linear search keeps the last matching index. Example: the first request for a key loads
	 * it with count 1, and a second request returns the same asset with count 2. A failed load is
	 * printed and returns null without caching.
	 */
	public ImageAsset loadTexture (String key) {
		int index = -1;
		for (int i = 0; i < textureNames.size(); i++) {
			if (textureNames.get(i).equals(key))
				index = i;
		}
		ImageAsset ret = null;
		if (index != -1) {
			textureRefCounts.set(index, textureRefCounts.get(index) + 1);
			lastIndex = index;
			ret = textureCache.get(index);
		} else {
			try {				
				ret = ImageAsset.load(key);				
				textureNames.add(key);
				textureCache.add(ret);
				textureRefCounts.add(new Integer(1));
				lastIndex = -1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public SpriteSheet() {

	}

	public SpriteSheet(String sourceName, boolean hasTransforms, boolean looping) {
		this.looping = looping;
		this.sourceName = sourceName;
		this.hasTransforms = hasTransforms;
		try (DataInputStream dis = new DataInputStream(AssetLocator.resolve(sourceName).read())) {
			readSheet(dis, hasTransforms);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void addSlot (AnimationPlayer s) {
		// When the count equals the capacity, a free null slot is reused first without changing
		// slotCount. Otherwise the capacity doubles, for example from 16 to 32, and the player
		// goes into index 16, the first new entry.
		if (slotCount == slotCapacity) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = s;
					return;
				}
			}
			slotCapacity <<= 1;
			AnimationPlayer[] nslots = new AnimationPlayer[slotCapacity];
			System.arraycopy(slots, 0, nslots, 0, slots.length);
			slots = nslots;
			slots[slotCapacity >> 1] = s;
			slotCount++;
		} else {
			slots[slotCount] = s;
			slotCount++;
		}
	}

	/**
	 * The cleared flag lets the loop body run at most once per sheet, so a second call does
	 * nothing. For each image of this sheet, a count of 1 is set to 0 and the texture disposed,
	 * while higher counts are decremented. Entries with count 0 are then removed from all three
	 * vectors, and this sheet's texture array is dropped.
	 */
	public void clear() {
		while (!cleared) {
			cleared = true;
			Vector<String> dkeys = new Vector<String>();
			Vector<ImageAsset> dtextures = new Vector<ImageAsset>();
			Vector<Integer> dindex = new Vector<Integer>();
			Gdx.app.debug("engine",
					"clear " + sourceName + " - "
							+ textureNames.size() + " "
							+ textureCache.size() + " "
							+ textureRefCounts.size());
			for (int i = 0; i < imageNames.length; i++) {

				for (int j = 0; j < textureNames.size(); j++) {
					if (textureNames.get(j).equals(imageNames[i])) {
						if (textureRefCounts.size() > j) {
							int rc = textureRefCounts.get(j);
							if (rc == 1) {
								dkeys.add(textureNames.get(j));
								dtextures.add(textureCache.get(j));
								dindex.add(j);
								textureRefCounts.set(j, 0);
								textures[i].dispose();
							} else if (rc > 1) {
								textureRefCounts.set(j, rc - 1);
							}
						} else {
							Gdx.app.error("engine",
									"===========================================================Clear Image Error "
											+ sourceName);

						}
					}
				}
			}
			textureNames.removeAll(dkeys);
			textureCache.removeAll(dtextures);
			// Zero counts are removed by index, and i-- ensures the element that shifts into
			// position i is checked as well.
			for (int i = 0; i < textureRefCounts.size(); i++) {
				int count = textureRefCounts.get(i);
				if (count == 0) {
					textureRefCounts.removeElementAt(i);
					i--;
				}
			}
			for (int i = 0; i < textures.length; i++) {
				textures[i] = null;
			}
			textures = null;
		}
	}

	/**
	 * Only the first matching slot is cleared, and slotCount is not decremented. The resulting
	 * null can be refilled by addSlot once the array is full.
	 */
	public void removeSlot (AnimationPlayer s) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(s)) {
				slots[i] = null;
				break;
			}
		}
	}

	public String toString() {
		return "frames=" + (frames == null ? "null" : frames.length + "") + " action=" + (actions == null ? "null" : actions.length + "");
	}
}
