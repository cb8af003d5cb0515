/*
 * Global text tables and level thresholds read by the game; most fields stay null until
 * Labels.copyToConfig fills them, and the few strings with defaults are replaced by that call.
 */
package com.game.hp.marble.data;

public class Config {
	public static String scoreLabel = "YOUR SCORE";
	public static String victoryText = "VICTORY";
	public static String failText = "FAIL";
	public static int  stage;
	public static String [] resultButtons;
	public static String [] pauseButtons;
	public static String [] menuButtons;
	public static String [] challengeHints;
	public static String [] propHints;
	public static String [] explorerTitles;
	/**
	 * After copyToConfig this is the same array object as Labels.levelThresholds, so edits through
	 * either field show in both.
	 */
	public static int[] levelThresholds;
	public static String [] topRankLabels;
	public static String [] propNames;
	public static String [] propDescriptions;
	public static String buyLabel;
	public static String maxLabel;
	public static String challengeTitle;
	public static String storyTitle;
	public static String storyLockedMessage;
	public static String [] coinPacks ;
 
	public static String[] coinPrices;
	public static String needCoinsMessage = "Need more coins! You will get coins by playing the game or buy them from shop.";
	public static String[] comboNames;
}
