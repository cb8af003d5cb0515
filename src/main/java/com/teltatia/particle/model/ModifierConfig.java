/*
 * Holds one particle modifier record, a type code plus eight float slots, and turns it into a
 * modifier through createModifier. ParticleSystem reads these records in sequence. When it builds
 * an effect, it calls createModifier with that effect's emitter shape. Valid codes are 0..8,
 * matching the indexes of modifierNames and parameterNames.
 */
package com.teltatia.particle.model;

import com.teltatia.particle.modifier.AlphaModifier;
import com.teltatia.particle.modifier.ColorModifier;
import com.teltatia.particle.modifier.DAttractorModifier;
import com.teltatia.particle.modifier.DColorChangeModifier;
import com.teltatia.particle.modifier.DPosChangeModifier;
import com.teltatia.particle.modifier.DRotationZModifier;
import com.teltatia.particle.modifier.ExpireModifier;
import com.teltatia.particle.modifier.Modifier;
import com.teltatia.particle.modifier.RotationModifier;
import com.teltatia.particle.modifier.ScaleModifier;
import com.teltatia.particle.shape.PositionedShape;

import java.io.DataInputStream;
import java.io.IOException;

public class ModifierConfig extends PstNode {

	/** 修改器 String 描述**/
	public static final String modifierNames[] = { "AlphaModifier",
			"ColorModifier", "ExpireModifier", "RotationModifier",
			"ScaleModifier", "DAttractorModifier", "DColorChangeModifier",
			"DPosChangeModifier", "DRotationZModifier" };

	/**  修改器参数对应的String 描述**/
	public static final String parameterNames[][] = {
			{"Type", "fromAlpha", "toAlpha", "fromTime", "toTime", "#NONE", "#NONE", "#NONE","#NONE" },
			{ "Type", "fromRed", "toRed", "fromGreen", "toGreen", "fromBlue","toBlue", "fromTime", "toTime" },
			{ "Type", "minLifeTime", "maxLifeTime", "#NONE", "#NONE", "#NONE","#NONE", "#NONE", "#NONE" },
			{ "Type", "fromRotate", "toRotate", "fromTime", "toTime", "#NONE","#NONE", "#NONE", "#NONE" },
			{ "Type", "pFromScaleX", "pToScaleX", "pFromScaleY", "pToScaleY","fromTime", "toTime", "#NONE", "#NONE" },
			{ "Type", "x", "y", "radius", "acceleration", "fromTime","toTime", "#NONE", "#NONE" },
			{ "Type", "hexColorBegin", "hexColorEnd", "fromTime", "toTime",
					"#NONE", "#NONE", "#NONE", "#NONE" },
			{ "Type", "centerX", "centerY", "radius", "fromTime", "toTime","#NONE", "#NONE", "#NONE" },
			{ "Type", "fromRotation", "toRotation", "fromTime", "toTime","#NONE", "#NONE", "#NONE", "#NONE" } };

	/**
	 * Slots are passed in order and unused trailing slots are dropped; for example, type 2 uses
	 * only value1 and value2. position is used only by case 7. Codes outside 0..8 return null.
	 */
	public static Modifier createModifier(PositionedShape position, ModifierConfig pm) {

		Modifier modifier = null;

		switch (pm.type) {
		case 0:
			modifier = new AlphaModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4
			);
			break;
		case 1:
			modifier = new ColorModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4,
					pm.value5,
					pm.value6,
					pm.value7,
					pm.value8
			);
			break;
		case 2:
			modifier = new ExpireModifier(pm.value1,
					pm.value2
			);
			break;
		case 3:
			modifier = new RotationModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4
			);
			break;
		case 4:
			// Only six slots are passed; value7 and value8 are read but not used for this type.
			modifier = new ScaleModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4,
					pm.value5,
					pm.value6);
			break;
		case 5:
			modifier = new DAttractorModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4,
					pm.value5,
					pm.value6
			);
			break;
		case 6:
			// Both color slots are truncated to int, so 255.7 becomes 255.
			modifier = new DColorChangeModifier((int) pm.value1,
					(int) pm.value2,
					pm.value3,
					pm.value4);
			break;
		case 7:
			// This case receives the emitter shape given to createModifier, followed by five
			// slots.
			modifier = new DPosChangeModifier(position,
					pm.value1,
					pm.value2,
					pm.value3,
					pm.value4,
					pm.value5
			);
			break;
		case 8:
			modifier = new DRotationZModifier(pm.value1,
					pm.value2,
					pm.value3,
					pm.value4);
			break;
		}
		return modifier;
	}

	public int type;
	public float value1;
	public float value2;
	public float value3;
	public float value4;
	public float value5;
	public float value6;
	public float value7;
	public float value8;

	/**
	 * Reads an int and eight floats, 36 bytes per record, whatever number of slots the type uses,
	 * so every record has a fixed size in the stream.
	 */
	public void read(DataInputStream in) throws IOException {

		type = in.readInt();
		value1 = in.readFloat();
		value2 = in.readFloat();
		value3 = in.readFloat();
		value4 = in.readFloat();
		value5 = in.readFloat();
		value6 = in.readFloat();
		value7 = in.readFloat();
		value8 = in.readFloat();
	}

	@Override
	public String toString() {
		// Throws ArrayIndexOutOfBoundsException for a type outside 0..8.
		return modifierNames[type];
	}
}
