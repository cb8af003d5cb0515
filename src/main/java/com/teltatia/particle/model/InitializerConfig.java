/*
 * Holds one particle initializer record, a type code plus six float slots, and builds the matching
 * initializer in createInitializer. ParticleSystem reads one of these per initializer entry and
 * later passes each one to createInitializer when it builds an effect. The type code indexes
 * initializerNames and parameterNames, so valid codes are 0..9, and the meaning of each float slot
 * depends on that code.
 */
package com.teltatia.particle.model;

import com.teltatia.particle.initializer.AccelerationInitializer;
import com.teltatia.particle.initializer.AlphaInitializer;
import com.teltatia.particle.initializer.ColorInitializer;
import com.teltatia.particle.initializer.DCircleInitializer;
import com.teltatia.particle.initializer.DGradualColorInitializer;
import com.teltatia.particle.initializer.DInjectionInitializer;
import com.teltatia.particle.initializer.DRandomColorInitializer;
import com.teltatia.particle.initializer.GravityInitializer;
import com.teltatia.particle.initializer.Initializer;
import com.teltatia.particle.initializer.RotationInitializer;
import com.teltatia.particle.initializer.VelocityInitializer;

import java.io.DataInputStream;
import java.io.IOException;

public class InitializerConfig extends PstNode {

	/** 粒子初始化器 String 描述**/
	public static final String initializerNames[] = { "AccelerationInitializer",
			"AlphaInitializer", "ColorInitializer", "GravityInitializer",
			"RotationInitializer", "VelocityInitializer", "DCircleInitializer",
			"DGradualColorInitializer", "DInjectionInitializer",
			"DRandomColorInitializer" };
	/** 各个粒子初始化器的参数**/
	public static final String parameterNames[][] = {
			{ "Type", "MinAccelerationX", " MaxAccelerationX",
					" MinAccelerationY", " MaxAccelerationY", "#NONE", "#NONE" },
			{ "Type", "MinAlpha", " MaxAlpha", "#NONE", "#NONE", "#NONE",
					"#NONE" },
			{ "Type", "MinRed", " MaxRed", " MinGreen", " MaxGreen",
					" MinBlue", " MaxBlue" },
			{ "Type", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE" },
			{ "Type", "MinRotation", " MaxRotation", "#NONE", "#NONE", "#NONE",
					"#NONE" },
			{ "Type", "MinVelocityX", " MaxVelocityX", " MinVelocityY",
					" MaxVelocityY", "#NONE", "#NONE" },
			{ "Type", "lineSpeed", " radiusSpeed", "#NONE", "#NONE", "#NONE", "#NONE" },
			{ "Type", "colorBegin", " colorEnd",
					"fromTime", "toTime", "#NONE", "#NONE" },
			{ "Type", "heading", " velocityMin","velocityMax", "range", "#NONE", "#NONE" },
			{ "Type", "particleSum", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE" } };

	/**
	 * Switches on type and passes only the slots that the chosen initializer takes, in slot order.
	 * For example, type 1 uses value1 and value2 and ignores the rest. Any code outside 0..9
	 * yields null.
	 */
	public static Initializer createInitializer(InitializerConfig pi) {
		Initializer initializer = null;
		switch (pi.type) {
		case 0:
			initializer = new AccelerationInitializer(pi.value1,
					pi.value2,
					pi.value3,
					pi.value4
			);
			break;
		case 1:
			initializer = new AlphaInitializer(pi.value1, pi.value2);
			break;
		case 2:
			initializer = new ColorInitializer(pi.value1,
					pi.value2,
					pi.value3,
					pi.value4,
					pi.value5,
					pi.value6
			);
			break;
		case 3:
			// Gravity takes no parameters, so all six slots are ignored.
			initializer = new GravityInitializer();
			break;
		case 4:
			initializer = new RotationInitializer(pi.value1, pi.value2);
			break;
		case 5:
			initializer = new VelocityInitializer(pi.value1,
					pi.value2,
					pi.value3,
					pi.value4
			);
			break;
		case 6:
			// The cast truncates toward zero, so a stored 3.9 arrives as 3.
			initializer = new DCircleInitializer(pi.value1,
					(int) pi.value2
			);
			break;
		case 7:
			// Both color slots are stored as floats and truncated to int here.
			initializer = new DGradualColorInitializer((int) pi.value1,
					(int) pi.value2,
					pi.value3,
					pi.value4);
			break;
		case 8:
			initializer = new DInjectionInitializer(pi.value1,
					pi.value2,
					pi.value3,
					pi.value4);
			break;
		case 9:
			// value1 is truncated to int, like the other cast slots.
			initializer = new DRandomColorInitializer((int) pi.value1);
			break;
		}
		return initializer;
	}

	public int type;
	public float value1;
	public float value2;
	public float value3;
	public float value4;
	public float value5;
	public float value6;

	/**
	 * Reads a 4-byte int and six 4-byte floats, 28 bytes per record. All six floats are read even
	 * when the type uses fewer.
	 */
	public void read(DataInputStream in) throws IOException {
		type = in.readInt();
		value1 = in.readFloat();
		value2 = in.readFloat();
		value3 = in.readFloat();
		value4 = in.readFloat();
		value5 = in.readFloat();
		value6 = in.readFloat();
	}

	@Override
	public String toString() {
		// Throws ArrayIndexOutOfBoundsException when type is outside 0..9.
		return initializerNames[type];
	}
}
