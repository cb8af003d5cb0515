/*
 * English text for menus, results, pause, props, shop packs and ranks, plus score thresholds per
 * level; copyToConfig publishes all of it into Config.
 */
package com.game.hp.marble.data;

public class Labels {
	/**
	 * Eight combo names.
	 */
	public static String[] comboNames = new String[]{"Combo","Super Combo","Mega Combo","Ultra Combo","Hyper Combo","Giga Combo","Max Combo","Holy Shit"};
 
	public static String needCoinsMessage = "Need more coins! You will get coins by playing the game or buy them from shop.";
	/**
	 * coinPacks and coinPrices are parallel, six entries each: entry i of one goes with entry i of
	 * the other.
	 */
	public static String[] coinPacks = new String[]{"3000 coins","10000 coins","20000 coins","45000 coins","72000 coins","free coins"};
	public static String[] coinPrices = new String[]{"US$  0.99","US$  2.99","US$  4.99","US$  9.99","US$  14.99","FREE"};
	public static String storyLockedMessage = "Please finish this level in story mode first.";
	public static String[] menuButtons = new String[]{"START","SHOP","RATE","M","?"};
	public static String victoryText = "VICTORY";
	public static String failText = "FAIL";
	public static String[] resultButtons = new String[]{"Restart","Back","Next"};
	/**
	 * Six pause entries.
	 */
	public static String[] pauseButtons = new String[]{"RESUME","RESTART","MENU","","",""};
	public static String[] topRankLabels = new String[]{"Top 1","Top 2","Top 3"};
	public static String[] challengeHints = new String[]{"Shooting the marble", "Match 3 or more same", "marbles to eliminate them."};
	/**
	 * Seven prop hints.
	 */
	public static String[] propHints = new String[]{"Moving the marbles back in limit time",
			"Slow the marbles down in limit time.",
			"Pause the marbles in limit time.",
			"Add the length of front sight.",
			"Eliminate the marbles on certain area.",
			"Eliminate all marbles of one color.",
			"Eliminate the marbles on it's way."};
	public static String challengeTitle = "CHALLENGE MODE";
	public static String storyTitle = "STORY MODE";
	/**
	 * Twelve titles, as many as levelThresholds has entries.
	 */
	public static String[] explorerTitles = new String[]{"Junior Explorers","Expert Explorers","Master Explorer","Ultimate Explorers",
		"Desert Adventurers","Ruins Adventurers","Night Adventurers","Wind Adventurers",
		"Ruins Discoverer","Tomb Discoverer","Treasures of Pharaoh","Treasures of Anubis"};
	/**
	 * Index 0 stays 0 because the static block fills only 1 to 11, with values rising from 30 to
	 * 270.
	 */
	public static int[] levelThresholds = new int[12];
	public static String scoreLabel = "SCORE";
	
	/**
	 * propNames and propDescriptions both have twelve entries, aligned by index.
	 */
	public static String[] propNames = new String[]{"Fast Shooting","Backwards Props","Slow Props","Pause Props",
	"Aim Props","Bomb Props","Clear Props","Universal Props","Lightning Props","Lucky Props","Tint Cloud","Dagger"};
	public static String[] propDescriptions = new String[]{"Increase to ###","Increase to ###","Increase to ###","Increase to ###",
	"Increase to ###","Increase to ###","Increase to ###","Increase to ###","Increase to ###","Increase to ###","Increase to ###","Increase to ###"};
	
	public static String buyLabel = "buy";
	public static String maxLabel = "MAX";
	static {
		levelThresholds[1] = 30;
		levelThresholds[2] = 60;
		levelThresholds[3] = 90;
		levelThresholds[4] = 120;
		levelThresholds[5] = 150;
		levelThresholds[6] = 180;
		levelThresholds[7] = 210;
		levelThresholds[8] = 230;
		levelThresholds[9] = 250;
		levelThresholds[10] = 260;
		levelThresholds[11] = 270;
	}
	/**
	 * Assigns references, not copies, so Config and Labels share the same arrays afterwards; also
	 * resets Config.stage to 0. Config's null fields need this call before they are read.
	 */
	public static void copyToConfig () {
		Config.stage = 0;
		Config.resultButtons = resultButtons;
		Config.victoryText = victoryText;
		Config.failText = failText;
		Config.menuButtons = menuButtons;
		Config.pauseButtons = pauseButtons;
		Config.scoreLabel = scoreLabel;
		Config.challengeHints = challengeHints;
		Config.propHints = propHints;
		Config.explorerTitles = explorerTitles;
		Config.levelThresholds = levelThresholds;
		Config.topRankLabels = topRankLabels;
		Config.propNames = propNames;
		Config.propDescriptions = propDescriptions;
		Config.buyLabel = buyLabel;
		Config.maxLabel = maxLabel;
		Config.challengeTitle = challengeTitle ;
		Config.storyTitle = storyTitle ;
		Config.storyLockedMessage = storyLockedMessage;
		Config.coinPacks = coinPacks;
		Config.coinPrices = coinPrices;
		Config.needCoinsMessage = needCoinsMessage;
		Config.comboNames = comboNames;
	}
}
