/*
 * Holds the game's tuning tables and settings as static fields, filled by the static block, plus
 * per-run scoring state kept in one lazily created instance. awardPoints scores a hit as a chain
 * or a combo, shows floating text, applies a pending doubling and, in screen mode 1, the
 * multiplier, then adds the result to the total through addRoundedScore. reset clears the per-run
 * counters before a new run, while resetChain and resetHits clear smaller subsets of them.
 */
package com.game.hp.marble;

import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.effect.FloatingText;

public class GameData {
	public static float normalFraction = 0.15f;

	public static int starCount;

	public static int ballRadius = 0;

	public static int[] propChances;

	public static int[] storyStars;

	public static int[] storyScores;

	/**
	 * Holds the value passed to setDoubleNext; reset sets it back to 0.
	 */
	public int gapCount;

	public static int[] timeBonusTable;

	public static int maxColors = 0;

	public static float endFraction = 0.3f;

	public static int levelIndex = 0;

	public static int[] upgradeLevels;

	public static float maxUnitSpeed;

	public static int upgradeCount = 11;

	public static int speedUpSpawns = 120;

	public static int levelCount = 384;

	public static boolean isFirstLaunch;

	public static int maxLevel;

	public static int colorCount;

	public static int shieldInterval = 320;

	public static float slowFraction = 0.7f;

	public static boolean debugMode = false;

	public static int repeatColorChance;

	public static boolean cheatsEnabled;

	public static int upgradeSteps = 15;
	
	public static int maxBallSpeed;
	
	public static boolean drawDebugLines;

	public static boolean isPortrait = true;

	public static int[] challengeScores;

	public static boolean isPaused;

	public static int[] repeatChances;

	public static boolean showBallDebug;

	public static boolean isWide;

	public static int[] shotSpeeds;

	/**
	 * Highest chainCount reached since the last reset.
	 */
	public int maxChain;

	public static int[][] upgradePrices;

	private static GameData instance;

	public static int stageCount;

	/**
	 * Highest comboTier seen since the last reset.
	 */
	public int maxCombo;

	public static int[] challengeStars;

	public int scoreTotal;

	public static float crawlFraction;

	public int hitCount;

	public static boolean showOverlay = false;

	/**
	 * Factor applied to awards in mode 1; resetChain and reset set it back to 1.
	 */
	public float multiplier = 1.0f;

	public int chainCount;

	/**
	 * Added to multiplier in mode 1, but only while bonusFramesLeft is nonzero.
	 */
	public float bonusMultiplier = 0.0f;

	public int bonusFramesLeft;

	/**
	 * Per-unit score used by awardPoints; reset restores 100.
	 */
	public int baseScore = 100;

	public static boolean musicOn;

	public int bonusFrames = 640;

	public static int startBallCount;

	// Set by setDoubleNext, doubles the next awarded score
	public boolean doubleNext;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GameData getInstance() {
		if (instance == null)
			instance = new GameData();

		return instance;
	}

	/**
	 * Integer division truncates toward zero, so 457 becomes 450 and -15 becomes -10; the
	 * truncated value is added to scoreTotal and also returned.
	 */
	public int addRoundedScore(int s) {
		s = (s / 10) * 10;
		scoreTotal += s;
		return s;
	}

	/**
	 * The returned score is not rounded, but the total is: an award of 455 returns 455 and adds
	 * 450.
	 */
	public int awardPoints(int scale, int comboTier) {
		// comboTier 0 counts as a chain hit, anything above as a combo
		int score;
		if (comboTier == 0) {
			// chainCount is read before it is incremented, so the first chain hit earns only
			// baseScore * scale; with chainCount 1 and scale 2 this gives 200 + 100 = 300.
			score = baseScore * scale + chainCount * baseScore;
			chainCount++;
			if (maxChain < chainCount)
				maxChain = chainCount;
			// The text first appears on the second consecutive chain hit, labeled with chainCount
			// - 1.
			if (chainCount > 1)
				MarbleGameScreen.addEffect(FloatingText.obtain("CHAIN * "
								+ (chainCount - 1), 16777215, MarbleShooter.originX, MarbleShooter.originY));
		} else {
			// For example, comboTier 3 with scale 2 gives 100 * 2 * 4 = 800.
			score = (int) (baseScore * scale * (comboTier + 1));
			if (maxCombo < comboTier)
				maxCombo = comboTier;
			MarbleGameScreen.addEffect(FloatingText.obtain("COMBO * "
							+ comboTier, 16777215, MarbleShooter.originX, MarbleShooter.originY));
		}
		// This one award uses up the doubling, which is applied before the mode-1 multiplier.
		if (doubleNext) {
			score *= 2;
			doubleNext = false;
		}
		// In mode 1 the score is scaled by multiplier, plus bonusMultiplier while bonusFramesLeft
		// is nonzero. For example, 300 * (1 + 0.5) = 450. The int cast drops any fraction.
		if (MarbleGameScreen.instance.mode == 1) {
            // bonusFramesLeft is read from the shared instance rather than from this, which is the
            // same object when the method is called through getInstance.
            score = (int) (score
                    * (multiplier
                    + (getInstance().bonusFramesLeft == 0 ? 0 : bonusMultiplier)));
        }
		// The rounded value that addRoundedScore returns is discarded, so the caller gets the
		// unrounded score.
		addRoundedScore(score);
		return score;
	}

	/**
	 * Keeps maxChain and hitCount unchanged.
	 */
	public void resetChain() {
		multiplier = 1f;
		chainCount = 0;
	}

	public void resetHits() {
		hitCount = 0;
		chainCount = 0;
	}

	/**
	 * This gives a different result only if scoreTotal was changed somewhere other than
	 * addRoundedScore.
	 */
	public int getScore() {
		return (scoreTotal / 10) * 10;
	}

	/**
	 * The bonus value is stored in gapCount. The next awardPoints call doubles its score
	 * whatever that value is.
	 */
	public void setDoubleNext(int bonus) {
		gapCount = bonus;
		doubleNext = true;
	}

	/**
	 * doubleNext is left as it is, so a pending doubling carries into the next run.
	 */
	public void reset() {
		baseScore = 100;
		chainCount = 0;
		maxChain = 0;
		hitCount = 0;
		maxCombo = 0;
		scoreTotal = 0;
		gapCount = 0;
		multiplier = 1f;
		bonusMultiplier = 0f;
		bonusFramesLeft = 0;
	}

	/**
	 * Color ids, set to the values 1 through 11 in the static block.
	 */
	public static int colorPink;

	public static int colorTeal;

	public static int colorCyan;

	public static int colorOrange;

	public static int colorBlue;

	public static int colorPurple;

	public static int colorRed;

	public static int colorBrown;

	public static int colorYellow;

	public static int colorGreen;

	public static int colorGray;

	static {
		// Static initializers run in textual order, so these assignments come after every field
		// initializer above and override them. Most repeat the same values, but isPortrait ends up
		// false even though its initializer sets true.
		colorCount = 4;
		maxColors = 7;
		startBallCount = 20;
		crawlFraction = 0.9f;
		slowFraction = 0.7f;
		normalFraction = 0.15f;
		endFraction = 0.3f;
		maxUnitSpeed = 4f;
		maxBallSpeed = 150;
		ballRadius = 40;
		speedUpSpawns = 120;
		starCount = 0;
		levelIndex = 0;
		colorYellow = 1;
		colorTeal = 2;
		colorCyan = 3;
		colorOrange = 4;
		colorPurple = 5;
		colorPink = 6;
		colorBlue = 7;
		colorBrown = 8;
		colorGray = 9;
		colorRed = 10;
		colorGreen = 11;

		// 24 zeroed entries, more than upgradeCount (11).
		upgradeLevels = new int[24];
		// This array and the three that follow each have 15 entries, the same number as
		// upgradeSteps.
		shotSpeeds = new int[] {
			24, 25, 26, 27, 28, 29, 30, 31, 32,
			33, 34, 35, 36, 37, 38
		};
		timeBonusTable = new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75 };
		propChances = new int[] { 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40 };
		repeatChances = new int[] {
			12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40
		};

		upgradeCount = 11;
		upgradeSteps = 15;

		// 11 rows of 15 entries each, the same counts as upgradeCount and upgradeSteps.
		upgradePrices = new int[][] {
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3200 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
			{ 100, 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 3000 },
		};

		// Sized from levelCount (384), which is already set because its initializer comes
		// earlier in the class.
		storyStars = new int[levelCount];
		// Three times as long as the star arrays (1152).
		storyScores = new int[levelCount * 3];
		// The challenge arrays are the same sizes as the story arrays: 384 for stars and 1152 for
		// scores.
		challengeStars = new int[levelCount];

		challengeScores = new int[levelCount * 3];

		showOverlay = false;
		musicOn = true;
		isPaused = false;

		isWide = false;
		showBallDebug = false;
		isPortrait = false;
	}
}
