/*
 * Turns a cleared chain into points and feedback. GameData.awardPoints computes the gain from
 * chain size and depth, a floating "+N" text shows it at the chain position, and large gains add
 * treasure collectibles aimed at the shooter's static origin. update only calls resetHits on the
 * shared GameData.
 */
package com.game.hp.marble.core;

import com.game.hp.marble.GameData;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.effect.Collectible;
import com.game.hp.marble.effect.FloatingText;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.util.MathUtil;

public class ScoreEffect {
	// treasure frames picked at random when a score gain is large
	public int[] treasureTypes = {
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7};

	public void update() {
		GameData.getInstance().resetHits();
	}

	public void showScore(int colorIndex, int chainSize, float x, float y, int depth) {
		int scoreGain = GameData.getInstance().awardPoints(chainSize, depth);

		// White text, placed at the chain position passed in.
		MarbleGameScreen.addEffect(FloatingText.obtain("+" + scoreGain, 0xffffff, x, y));

		// The thresholds add up: a gain of 1500 passes 500 and 1000 and adds two collectibles, and
		// one above 5000 adds five. Each collectible is offset by MathUtil.random(-30, 30) on both
		// axes.
		if (scoreGain > 500) {
			MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures",
					treasureTypes[MathUtil.random(treasureTypes.length)], true, x + MathUtil.random(-30, 30), y + MathUtil.random(-30, 30), MarbleShooter.originX, MarbleShooter.originY));
		}
		if (scoreGain > 1000) {
			MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures",
					treasureTypes[MathUtil.random(treasureTypes.length)], true, x + MathUtil.random(-30, 30), y + MathUtil.random(-30, 30), MarbleShooter.originX, MarbleShooter.originY));
		}
		if (scoreGain > 2000) {
			MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures",
					treasureTypes[MathUtil.random(treasureTypes.length)], true, x + MathUtil.random(-30, 30), y + MathUtil.random(-30, 30), MarbleShooter.originX, MarbleShooter.originY));
		}
		if (scoreGain > 3000) {
			MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures",
					treasureTypes[MathUtil.random(treasureTypes.length)], true, x + MathUtil.random(-30, 30), y + MathUtil.random(-30, 30), MarbleShooter.originX, MarbleShooter.originY));
		}

		if (scoreGain > 5000) {
			MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures",
					treasureTypes[MathUtil.random(treasureTypes.length)], true, x + MathUtil.random(-30, 30), y + MathUtil.random(-30, 30), MarbleShooter.originX, MarbleShooter.originY));
		}
	}
}
