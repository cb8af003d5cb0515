/*
 * Loads a complete particle effect description from a binary stream and builds a ParticleEmitter
 * from it. read or readWithFlag fills in the rates, the particle cap, the texture regions, one
 * emitter record, and the initializer and modifier lists. createEffect then turns those records
 * into live objects. The two readers differ only in how they read the emitter record. The texture
 * is loaded from GameConfig.resPath plus the stored path before any region is built, and every
 * region points into that one texture.
 */
package com.teltatia.particle.model;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.teltatia.assets.TextureManager;
import com.teltatia.game2.GameConfig;
import com.teltatia.particle.ParticleEmitter;
import com.teltatia.particle.shape.PositionedShape;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ParticleSystem extends PstNode {
	public String texturePath = "";

	/**
	 * Built from the four parallel region arrays below, one entry per index.
	 */
	public TextureRegion[] regions;
	/* regions info */
	public int[] regionXs, regionYs, regionWidths, regionHeights;
	public EmitterConfig emitterConfig;

	/**
	 * read and readWithFlag append to these lists without clearing them, so reading twice into one
	 * instance keeps the earlier entries.
	 */
	public Vector<InitializerConfig> initializers;
	public Vector<ModifierConfig> modifiers;

	/**
	 * These defaults apply only until a stream is read; read replaces all three.
	 */
	public int maxParticles = 300;
	public float maxRate = 50;
	public float minRate = 50;

	public ParticleSystem() {
		super();
		name = "Default Particle System";
		initializers = new Vector<InitializerConfig>();
		modifiers = new Vector<ModifierConfig>();
	}

	/**
	 * The stream layout, in order, is: minRate, maxRate, maxParticles, texturePath (2-byte length
	 * plus modified UTF-8), region count, 16 bytes per region, the 24-byte emitter record, then an
	 * int count and 28-byte initializer records, then an int count and 36-byte modifier records.
	 * For example, two regions add 32 bytes.
	 */
	public ParticleSystem read(DataInputStream in) throws IOException {
		minRate = in.readFloat();
		maxRate = in.readFloat();
		maxParticles = in.readInt();
		texturePath = in.readUTF();
		int nRegions = in.readInt();
		regionXs = new int[nRegions];
		regionYs = new int[nRegions];
		regionWidths = new int[nRegions];
		regionHeights = new int[nRegions];
		// Loaded before the region loop because each TextureRegion needs the texture. With zero
		// regions, the texture is still loaded.
		Texture tex = TextureManager.load(GameConfig.resPath + texturePath);
		regions = new TextureRegion[nRegions];
		for (int i = 0; i < nRegions; i++) {
			regionXs[i] = in.readInt();
			regionYs[i] = in.readInt();
			regionWidths[i] = in.readInt();
			regionHeights[i] = in.readInt();
			regions[i] = new TextureRegion(tex, regionXs[i], regionYs[i], regionWidths[i],
					regionHeights[i]);
		}
		emitterConfig = new EmitterConfig();
		emitterConfig.read(in);
		int nInitializers = in.readInt();
		InitializerConfig pi;
		for (int i = 0; i < nInitializers; i++) {
			pi = new InitializerConfig();
			pi.read(in);
			initializers.add(pi);
		}
		int nModifiers = in.readInt();
		ModifierConfig pm;
		for (int i = 0; i < nModifiers; i++) {
			pm = new ModifierConfig();
			pm.read(in);
			modifiers.add(pm);
		}
		return this;
	}

	/**
	 * Uses the same layout as read; only the emitter record goes through readWithFlag. With
	 * useOffset set to true, the emitter center becomes zero while the same bytes are consumed.
	 */
	public ParticleSystem readWithFlag(DataInputStream in,boolean useOffset) throws IOException {
		minRate = in.readFloat();
		maxRate = in.readFloat();
		maxParticles = in.readInt();
		texturePath = in.readUTF();
		int nRegions = in.readInt();
		regionXs = new int[nRegions];
		regionYs = new int[nRegions];
		regionWidths = new int[nRegions];
		regionHeights = new int[nRegions];
		Texture tex = TextureManager.load(GameConfig.resPath + texturePath);
		regions = new TextureRegion[nRegions];
		for (int i = 0; i < nRegions; i++) {
			regionXs[i] = in.readInt();
			regionYs[i] = in.readInt();
			regionWidths[i] = in.readInt();
			regionHeights[i] = in.readInt();
			regions[i] = new TextureRegion(tex, regionXs[i], regionYs[i], regionWidths[i],
					regionHeights[i]);
		}
		emitterConfig = new EmitterConfig();
		emitterConfig.readWithFlag(in,useOffset);
		int nInitializers = in.readInt();
		InitializerConfig pi;
		for (int i = 0; i < nInitializers; i++) {
			pi = new InitializerConfig();
			pi.read(in);
			initializers.add(pi);
		}
		int nModifiers = in.readInt();
		ModifierConfig pm;
		for (int i = 0; i < nModifiers; i++) {
			pm = new ModifierConfig();
			pm.read(in);
			modifiers.add(pm);
		}
		return this;
	}
	
	/**
	 * Wraps the stream without closing it, so the caller must close it.
	 */
	public ParticleSystem readFromStream(InputStream s) throws IOException {
		DataInputStream dis = new DataInputStream(s);
		return read(dis);
	}

	public ParticleSystem readFromStreamWithFlag(InputStream s,boolean useOffset) throws IOException {
		DataInputStream dis = new DataInputStream(s);
		return readWithFlag(dis,useOffset);
	}

	/**
	 * Creates new shape, initializer and modifier objects on each call, but every effect shares
	 * this instance's regions array. The same emitter shape object goes both to the
	 * ParticleEmitter and to each modifier, so a type 7 modifier refers to the shape that the
	 * effect spawns from.
	 */
	public ParticleEmitter createEffect(boolean useBlend) {
		// The cast holds because createEmitter builds a PositionedShape, or returns null for an
		// unknown type.
		PositionedShape emitter = (PositionedShape) EmitterConfig.createEmitter(emitterConfig);
		ParticleEmitter effect = new ParticleEmitter(emitter,
				minRate, maxRate, maxParticles, regions);
		effect.setUseBlend(useBlend);
		
		int i;
		for (i = 0; i < initializers.size(); i++) {
			effect.addInitializer(InitializerConfig
					.createInitializer(initializers.get(i)));
		}

		for (i = 0; i < modifiers.size(); i++) {
			effect.addModifier(ModifierConfig
					.createModifier(emitter, modifiers.get(i)));
		}

		return effect;
	}

}
