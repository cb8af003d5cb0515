/*
 * Holds one emitter record, read from a binary stream as a type code plus five floats, and turns
 * it into a spawn shape through createEmitter. The type code picks both the shape class that is
 * built and the name that toString returns, so it must lie in 0..4. readWithFlag consumes the same
 * 24 bytes as read but can discard the stored center.
 */
package com.teltatia.particle.model;

import com.teltatia.particle.shape.EllipseSpawnShape;
import com.teltatia.particle.shape.FilledEllipseSpawnShape;
import com.teltatia.particle.shape.FilledRectangleSpawnShape;
import com.teltatia.particle.shape.PointSpawnShape;
import com.teltatia.particle.shape.PositionedShape;
import com.teltatia.particle.shape.RectangleEdgeSpawnShape;
import com.teltatia.particle.shape.RotatedFilledRectangleSpawnShape;
import com.teltatia.particle.shape.RotatedRectangleEdgeSpawnShape;
import com.teltatia.particle.shape.SpawnShape;

import java.io.DataInputStream;
import java.io.IOException;

public class EmitterConfig extends PstNode {

	/** 粒子产生器 String 描述**/
	public static final String emitterNames[] = { "CircleOutlineParticleEmitter",
			"CircleParticleEmitter", "PointParticleEmitter",
			"RectangleOutlineParticleEmitter", "RectangleParticleEmitter" };
	/** 各个粒子产生器参数 String 描述**/
	public static final String parameterNames[][] = {
			{ "type", "CenterX", "CenterY", "RadiusX", "RadiusY", "Rotate" },
			{ "type", "CenterX", "CenterY", "RadiusX", "RadiusY", "Rotate" },
			{ "type", "X", "Y", "#NONE", "#NONE", "Rotate" },
			{ "type", "X", "Y", "Width", "Height", "Rotate" },
			{ "type", "X", "Y", "Width", "Height", "Rotate" } };

	public static final Class<?> emitterClasses[] = { EllipseSpawnShape.class,
			FilledEllipseSpawnShape.class, PointSpawnShape.class,
			RectangleEdgeSpawnShape.class, FilledRectangleSpawnShape.class };

	/**
	 * Returns null for any type outside 0..4. Case 0 passes only radiusX, so radiusY and rotate do
	 * not reach that shape. Case 2 uses only the center.
	 */
	public static SpawnShape createEmitter(EmitterConfig pc) {
		PositionedShape emitter = null;
		switch (pc.type) {
		case 0:
			emitter = new EllipseSpawnShape(pc.centerX,
					pc.centerY,
					pc.radiusX
					);
			break;
		case 1:
			emitter = new FilledEllipseSpawnShape(pc.centerX,
					pc.centerY,
					pc.radiusX,
					pc.radiusY
					);
			break;
		case 2:
			emitter = new PointSpawnShape(pc.centerX, pc.centerY);
			break;
		case 3:
			emitter = new RotatedRectangleEdgeSpawnShape(pc.centerX,
					pc.centerY,
					pc.radiusX,
					pc.radiusY,
					pc.rotate
			);
			break;
		case 4:
			emitter = new RotatedFilledRectangleSpawnShape(pc.centerX,
					pc.centerY,
					pc.radiusX,
					pc.radiusY,
					pc.rotate
			);
			break;
		}
		return emitter;
	}

	/**
	 * Defaults to 2, the point emitter, until read overwrites it.
	 */
	public int type = 2;
	public float centerX;
	public float centerY;
	public float radiusX;
	public float radiusY;
	/** 旋转 **/
	public float rotate;

	/**
	 * Reads an int and five floats, 24 bytes, in the same order as the columns of parameterNames.
	 */
	public void read(DataInputStream in) throws IOException {
		type = in.readInt();
		centerX = in.readFloat();
		centerY = in.readFloat();
		radiusX = in.readFloat();
		radiusY = in.readFloat();
		rotate = in.readFloat();
	}


	public void readWithFlag(DataInputStream in,boolean useOffset) throws IOException {
		type = in.readInt();
		// Both floats are still read so that the stream stays aligned with the radius fields that
		// follow. They are then replaced by 0, so a stored center of (120, 40) becomes (0, 0).
		if(useOffset){
			centerX = in.readFloat();
			centerY = in.readFloat();
			centerX=0;
			centerY=0;
		}else{
			centerX = in.readFloat();
			centerY = in.readFloat();
		}
		radiusX = in.readFloat();
		radiusY = in.readFloat();
		rotate = in.readFloat();
	}
	
	@Override
	public String toString() {
		// Throws ArrayIndexOutOfBoundsException if type is outside 0..4.
		return emitterNames[type];
	}
}
