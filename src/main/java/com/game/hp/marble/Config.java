/*
 * Holds per-level tables that the game screens and track code read by level id. Each array is
 * sized by GameData.levelCount and filled once in the static block below, so every level starts
 * with the same thresholds, marker frame and speed, and slot order equals level id. Tables left
 * unfilled stay zero, which for spanEnds and rangeEnds means every span and range is unused, and
 * for decorations means no decoration.
 */
package com.game.hp.marble;

import java.util.Arrays;

/**
 * Per-level tables, indexed by level id unless noted (384 levels, 32 rows of 12). Not
 * data.Config: MarbleGameScreen, MainScreen, MarbleShooter, TrackPath and Ball read these
 * tables. The tracks, shooter and ball supply are in
 * level.LevelLoader.
 */
public class Config {
	/** Levels per page (level-select row). */
	public static final int levelsPerPage = 12;
	/** Play-order slot to level id; every slot has its own level. */
	public static final int[] levelIds = new int[GameData.levelCount];
	/** Challenge-mode star scores, one row per star, ascending. */
	public static final int[][] levelThresholds = new int[3][GameData.levelCount];
	/** x shift of the map and its tracks. */
	public static final int[] mapShiftX = new int[GameData.levelCount];
	/** pause.bin frame drawn every 10th track point. */
	public static final int[] markerFrames = new int[GameData.levelCount];
	/** Map decoration {pause.bin frame (0 = none), rotation, track point}. */
	public static final int[][] decorations = new int[GameData.levelCount][3];
	/** Start and end (track points) of up to three spans where shots pass; end 0 = unused. */
	public static final int[][] spanStarts = new int[3][GameData.levelCount];
	public static final int[][] spanEnds = new int[3][GameData.levelCount];
	/** Start and end of up to three ranges whose balls are drawn over the map; end 0 = unused. */
	public static final int[][] rangeStarts = new int[3][GameData.levelCount];
	public static final int[][] rangeEnds = new int[3][GameData.levelCount];
	/** true: spans and ranges come from the four tables above; false: from the track flags. */
	public static final boolean rangesFromTables = false;
	/** Ball speed unit per global level (page * levelsPerPage + index). */
	public static final float[] speedUnits = new float[GameData.levelCount];

	static {
		// Identity mapping: slot i plays level i, e.g. slot 5 is level 5.
		for (int i = 0; i < levelIds.length; i++) {
			levelIds[i] = i;
		}
		// Every level shares the same three star scores, 3000, 6000 and 10000, which keeps each
		// column ascending.
		Arrays.fill(levelThresholds[0], 3000);
		Arrays.fill(levelThresholds[1], 6000);
		Arrays.fill(levelThresholds[2], 10000);
		// Marker frame 6 and speed unit 2 apply to all levels alike.
		Arrays.fill(markerFrames, 6);
		Arrays.fill(speedUnits, 2);
	}
}
