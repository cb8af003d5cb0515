/*
 * Drives the front end shown before a level: a splash, a cover menu, an upgrade shop with a coin
 * panel, a help panel, a mode choice and a scrolling level grid, chosen by the int state. drawAt
 * calls one draw routine per state each frame, and those routines both render and step their own
 * counters, calling setState when a transition ends. Touches come in pairs: onTouchDown only marks
 * what was pressed, and onTapEnd acts on release, mostly only when the release lands in the
 * pressed box, then clears every press flag. A transition sets nextState first and then starts an
 * exit animation: the cover exit sequence, a panel slide, the doors closing or the stone
 * shrinking. The routine that finishes it enters nextState or calls startLevel. Progress, coins,
 * upgrade levels and sound settings are read by loadProgress during construction and written by
 * saveProgress after toggles and purchases, while loadTextures must run before any state after the
 * splash is drawn.
 */
package com.game.hp.marble;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.game.hp.marble.data.Config;
import com.teltatia.assets.MusicPlayer;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.game2.NullScreen;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.sprite.FrameBox;
import com.teltatia.game2.storage.DataStore;
import com.teltatia.game2.storage.LocalDataStore;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.render.batch.RenderBatch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;

public class MainScreen extends NullScreen {
	
	/**
	 * Assigned in the constructor, so it refers to the most recently constructed screen.
	 */
	public static MainScreen instance;
	
	/**
	 * Coin balance; loadProgress restores it, upgrade purchases in onTapEnd spend it and
	 * saveProgress writes it.
	 */
	public int coins = 0;
	
	private FrameBox[] menuBoxes;
	private FrameBox[] cloudBoxes;
	private FrameBox[] shopBoxes;
	private FrameBox[] levelBoxes;
	private FrameBox[] coverButtonBoxes;
	private FrameBox[] coinBoxes;
	private FrameBox[] helpBoxes;
	
	public PlatformBridge platform;
	
	/**
	 * Day number computed once in the constructor from the current date.
	 */
	public int dayKey;
	
	/**
	 * Distance each door half is drawn away from the centre. setState(2) starts it at 0, opening
	 * adds 5 per frame up to 400, and closing subtracts 40 per frame. A close that reaches 0
	 * either starts the level or sends the stone back.
	 */
	public int doorSlide;
	public boolean doorOpening;
	
	private AnimationPlayer ballsAnim;
	private AnimationPlayer loadingAnim;
	private AnimationPlayer coverAnim;
	private AnimationPlayer shopAnim;
	private AnimationPlayer helpAnim;
	private AnimationPlayer levelsAnim;
	private AnimationPlayer splashAnim;
	private AnimationPlayer[] levelLockOverlays;
	private AnimationPlayer[] lockedAnims;
	private FrameBox[] modeBoxes;
	
	private float stoneScale = 1f;
	
	/**
	 * Shared by drawHelpOverlay and drawShopScreen: slideIn picks the direction and slideIndex is
	 * the current step in slideOffsets, from 0 (gone) to its last index (settled).
	 */
	private boolean slideIn;
	private int slideIndex;
	
	/**
	 * Separate pair for the coin panel, so it slides on its own while the upgrade shop underneath
	 * keeps its position.
	 */
	private boolean shopSlideIn;
	private int shopSlideIndex;
	
	/**
	 * stoneOpen picks whether stoneScale grows toward 2 or shrinks toward 1. stoneReady becomes
	 * true when the scale reaches 2 and false once a mode is picked, and it drives stoneAlpha up
	 * or down.
	 */
	private boolean stoneOpen;
	private boolean stoneReady;
	
	/**
	 * Index of the pressed item, or -1. It is set in onTouchDown and compared in onTapEnd, so an
	 * action needs the press and the release on the same box; every release resets it to -1.
	 */
	private int selectedButton = -1;
	private int selectedSlot = -1;
	private int selectedPack = -1;
	
	private boolean highlighted;
	private boolean soundPressed;
	private boolean musicPressed;
	private boolean sharePressed;
	
	/**
	 * Screen mode read by drawAt, onTouchDown, onTapEnd and onKeyDown: 0 splash, 1 cover menu, 2
	 * level grid, 3 upgrade shop, 4 help panel, 5 stone with mode choice, 6 coin packs over the
	 * shop.
	 */
	public int state = 0;

	boolean loaded = false;
	
	/**
	 * Per-frame vertical offsets for sliding panels: 12 steps of 50 from -600 to 0, then 10 up to
	 * 50 and back to 0 as a small overshoot. The dimmer uses slideIndex / 23, so it peaks at 0.75
	 * * 22 / 23, about 0.72.
	 */
	private int[] slideOffsets = new int[] {-600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, -50, 0, 10, 20, 30, 40, 50, 40, 30, 20, 10, 0};
	
	/**
	 * cloudsGrowing is set when the cover intro ends; cloudCount then climbs to 15 and falls back
	 * to 5, and it is the number of additive cloud passes drawn.
	 */
	private boolean cloudsGrowing;
	private int cloudCount;
	private long touchStartTime;
	private int scrollOffset;
	/**
	 * Fling speed from onTapEnd, at most 50. drawLevelSelect uses its absolute value as the upper
	 * limit of the per-frame easing step.
	 */
	private float scrollVelocity;
	float scrollLimit = 55;
	
	private boolean coverIntroDone;
	
	private boolean touchHandled;
	

	/**
	 * Order matters here. The star and challenge-score defaults are set first so that loadProgress
	 * can overwrite them, and the unlock pass runs after loading so it sees saved progress.
	 */
	public MainScreen(GameScreen gm) {
		this.game = gm;
		
		instance = this;
		
		platform = MarbleGame.instance.platform;
    	
    	Date d = new Date();
    	// maxLevel holds the number of levels, set only when still 0.
    	if (GameData.maxLevel == 0) {
    		GameData.maxLevel = com.game.hp.marble.Config.levelIds.length;
    	}
    	
    	// Date.getYear counts from 1900 and getMonth from 0, and every month is taken as 30 days.
    	int yearCoef = d.getYear() * 365 + d.getMonth() * 30;
    	
    	dayKey = yearCoef + d.getDate();
    	
    	// -1 marks every level locked until loadProgress or the unlock pass below changes it.
    	for (int i = 0; i < GameData.storyStars.length; i++) {
			GameData.storyStars[i] = -1;
		}
    	
    	// challengeScores holds three entries per column, taken from Config.levelThresholds in reverse order (row 2
    	// first). Saved data overrides them.
    	for (int i = 0; i < com.game.hp.marble.Config.levelThresholds[0].length; i++) {
    		GameData.challengeScores[i * 3] = com.game.hp.marble.Config.levelThresholds[2][i];
    		GameData.challengeScores[i * 3 + 1] = com.game.hp.marble.Config.levelThresholds[1][i];
    		GameData.challengeScores[i * 3 + 2] = com.game.hp.marble.Config.levelThresholds[0][i];
		}
    	
    	loadProgress();
    	
    	// Make sure at least three levels in play order are unlocked.
    	for (int i = 0, found = 0; i < GameData.storyStars.length && found < 3; i++) {
			if (GameData.storyStars[com.game.hp.marble.Config.levelIds[i]] == 0) {
				found++;
			} else if (GameData.storyStars[com.game.hp.marble.Config.levelIds[i]] == -1) {
				GameData.storyStars[com.game.hp.marble.Config.levelIds[i]] = 0;
				found++;
			}
		}
	}


	/**
	 * Moves slideIndex one step per frame toward its end. A closing slide that reaches 0 with
	 * nextState 1 hands over to state 1; otherwise the method draws the dimmer, the panel and the
	 * close button, all shifted by slideOffsets[slideIndex].
	 */
	private void drawHelpOverlay(RenderBatch gfx) {
		
		if (slideIn && slideIndex < slideOffsets.length - 1) {
			slideIndex++;
		} else if (!slideIn && slideIndex > 0) {
			slideIndex--;
		}
		
		if (!slideIn && slideIndex == 0 && nextState == 1) {
			setState(1);
		} else {
			gfx.setColor(0, 0, 0, 0.75f * slideIndex / slideOffsets.length);
			gfx.fillRect(-160, 0, 1280, 1440);
			gfx.setColor(1, 1, 1, 1);
			
	    	helpAnim.getFrame(0).drawAt(gfx, GameState.halfWidth, GameState.halfHeight + slideOffsets[slideIndex]);
			
			helpAnim.getFrame(1).drawAt(gfx, helpBoxes[0].centerX(), helpBoxes[0].centerY() + slideOffsets[slideIndex]);
			// highlighted is set by a press on helpBoxes[0] and cleared on release, so the pressed
			// frame covers the button only while it is held.
			if (highlighted) {
				helpAnim.getFrame(2).drawAt(gfx, helpBoxes[0].centerX(), helpBoxes[0].centerY() + slideOffsets[slideIndex]);
			}
		}
	}


	/**
	 * Dim level from 0 to 20 over the stone screen. The alpha is 0.03 per step, so 20 gives 0.6.
	 */
	private int stoneAlpha;
	/**
	 * Current upgrade page, from 0 to pageCount - 1, changed by the prev and next arrows with
	 * wraparound.
	 */
	private int shopPage;
	private int pageCount = 3;
	public GameScreen game;
	
	/**
	 * Runs state 5. While stoneScale is below 2, the cover's stone frame is drawn scaled from 1 to
	 * 2 in 0.05 steps, taking 20 frames. At 2 the mode screen appears: levelsAnim plays sequence 7
	 * once, then loops 8 until a mode tap starts 9, and the end of 9 enters state 2. Shrinking
	 * back to 1 returns to state 1.
	 */
	private void drawStoneDoor(RenderBatch gfx, float dx, float dy) {
		if (stoneOpen) {
			if (stoneScale < 2) {
				stoneScale += 0.05f;
				if (stoneScale >= 2) {
					levelsAnim.setAnimation(7, 1);
					stoneReady = true;
				}
			}
		} else if (!stoneOpen) {
			if (stoneScale > 1) {
				stoneScale -= 0.05f;
				if (stoneScale <= 1) {
					setState(1);
				}
			}
		} 
		
		if (stoneScale < 2) {
			coverAnim.getFrame(2).drawRotated(gfx, GameState.halfWidth, GameState.halfHeight, 0, true, stoneScale, stoneScale);
		} else {
			levelsAnim.getFrame(0).drawCenterPlain(gfx);
			levelsAnim.getFrame(3).drawCenterPlain(gfx);
			
			if (stoneReady && stoneAlpha < 20) {
				stoneAlpha++;
			} else if (!stoneReady && stoneAlpha > 0) {
				stoneAlpha--;
			}
			
			gfx.setColor(0, 0, 0, 0.03f * stoneAlpha);
			gfx.fillRect(-160, 0, 1280, 1440);
			gfx.setColor(1, 1, 1, 1);
			
			// During the looping sequence 8, a held mode button swaps in sequence 6 or 5 as its
			// pressed look.
			if (levelsAnim.animIndex == 8 && modeAPressed) {
				levelsAnim.getSequence(6).draw(gfx);
			} else if (levelsAnim.animIndex == 8 && modeBPressed) {
				levelsAnim.getSequence(5).draw(gfx);
			} else {
				levelsAnim.drawAt(gfx, GameState.halfWidth + dx, GameState.halfHeight + dy);
			}
			levelsAnim.restart();
			
			if (levelsAnim.animIndex == 7 && levelsAnim.isFinished()) {
				levelsAnim.setAnimation(8, -1);
				stoneClosed = true;
				SoundPlayer.play("stone_close");
			} else if (levelsAnim.animIndex == 9 && levelsAnim.isFinished()) {
				setState(2);
			}
		}
	}


	/**
	 * Draws the coin panel in state 6 with its own slide. Entering state 6 leaves shopSlideIn
	 * false at index 0, so the first frame reaches the last branch and starts the slide-in.
	 * Closing sets nextState 3, and the slide back to 0 returns to state 3.
	 */
	private void drawShopPanel(RenderBatch gfx) {
		gfx.setColor(0, 0, 0, 0.75f * shopSlideIndex / slideOffsets.length);
		gfx.fillRect(-160, 0, 1280, 1440);
		gfx.setColor(1, 1, 1, 1);
		
		if (shopSlideIn && shopSlideIndex < slideOffsets.length - 1) {
			shopSlideIndex++;
		} else if (!shopSlideIn && shopSlideIndex > 0) {
			shopSlideIndex--;
		}
		
		if (shopSlideIn || shopSlideIndex != 0) {
			shopAnim.getFrame(10).drawAt(gfx, GameState.halfWidth, GameState.halfHeight + slideOffsets[shopSlideIndex]);
			
			shopAnim.getFrame(7).drawAt(gfx, coinBoxes[7].centerX(), coinBoxes[7].centerY() + slideOffsets[shopSlideIndex]);
			if (highlighted) {
				gfx.setColor(0.5f, 0.5f, 0.5f, 1);
				shopAnim.getFrame(7).drawAt(gfx, coinBoxes[7].centerX(), coinBoxes[7].centerY() + slideOffsets[shopSlideIndex]);
				gfx.setColor(1, 1, 1, 1);
			}
			
			// Six packs: the selected one loses its button frame and its label is drawn greyed,
			// and each price sits at its box's lower right.
			for (int i = 0; i < 6; i++) {
				if (selectedPack != i) {
					shopAnim.getFrame(12).drawAt(gfx, coinBoxes[i].centerX(), coinBoxes[i].centerY() + slideOffsets[shopSlideIndex]);
				}
				if (selectedPack == i) {
					// Unqualified Config is the imported com.game.hp.marble.data.Config. The
					// single-type import shadows the same-package Config, which this class names
					// in full.
					GameScreen.drawTwoColorText(gfx, Config.coinPacks[i], coinBoxes[i].centerX(), coinBoxes[i].centerY() + slideOffsets[shopSlideIndex], 3, 0x22000000, 0x88888888, GameState.fonts.getFont(24));
				} else {
					GameScreen.drawTwoColorText(gfx, Config.coinPacks[i], coinBoxes[i].centerX(), coinBoxes[i].centerY() + slideOffsets[shopSlideIndex], 3, 0, 0x00FFFFFF, GameState.fonts.getFont(24));
				}
				GameScreen.drawTwoColorText(gfx, Config.coinPrices[i], coinBoxes[i].right() - 5, coinBoxes[i].bottom() - 2 + slideOffsets[shopSlideIndex], 24, 0, 0x0040FF00, GameState.fonts.getFont(18));
			}
			GameScreen.drawShadowedText(gfx, "" + coins, coinBoxes[6].x, coinBoxes[6].centerY() + slideOffsets[shopSlideIndex], 6, 0, 0x00FFFFFF, GameState.fonts.getFont(35));			
		} else if (nextState == 3) {
			setState(3);
		} else {
			shopSlideIn = true;
		}
	}
	
	
	/**
	 * Menu music starts only when musicOn is set, while stopMenuMusic runs whatever the setting.
	 */
	private void playMenuMusic() {
		if (GameData.musicOn) {
			MusicPlayer.play("bgm_menu");
		}
    }
	
	private void playButtonSound() {
		SoundPlayer.play("button");
	}
	
	private void stopMenuMusic() {
		MusicPlayer.stop("bgm_menu");
    }

	/**
	 * Ball animation index shown on the cover, drawn again by MathUtil.random(7) each time state 1
	 * is entered.
	 */
	private int randomBall;


	/**
	 * Runs state 2 each frame. It follows the finger while touching and snaps to the neighbouring
	 * row after release. It then draws the current row's slots with the edges of the rows on each
	 * side, followed by the row markers, the mode icon and the back button. Last come the door
	 * halves, which open over the grid on entry and close either before a level starts or before
	 * returning to the stone.
	 */
	private void drawLevelSelect(RenderBatch gfx) {
		levelsAnim.getFrame(0).drawCenterPlain(gfx);
		
		gfx.setColor(0, 0, 0, 0.5f);
		gfx.fillRect(-160, 0, 1280, 1440);
		gfx.setColor(1, 1, 1, 1);

		// While the finger is down, the offset is the raw drag distance from the tap point, and
		// rowMoving is cleared so the next release may change row once.
		if (GameState.isTouchDown) {
			scrollOffset = (int) (GameState.dragX - GameState.tapX);
			rowMoving = false;
		} else {
			// A release past 15% of the screen width changes row and shifts the offset by 85% of
			// the width, so the grid keeps its place on screen. With a width of 720, a drag of 200
			// to the right on row 3 gives row 2 and an offset of 200 - 612 = -412, which the
			// easing below brings back to 0.
			if (!rowMoving && scrollOffset > 0.15f * GameState.screenWidth && currentRow > 0) {
				scrollOffset -= GameState.screenWidth * 0.85f;
				currentRow--;
				rowMoving = true;
			} else if (!rowMoving && scrollOffset < 0.15f * -GameState.screenWidth && currentRow < maxRow - 1) {
				scrollOffset += GameState.screenWidth * 0.85f;
				currentRow++;
				rowMoving = true;
			}
			
			// Ease the row back into place, at least 5 and at most the fling speed per frame.
			int animSpeed = (int) Math.abs(scrollVelocity);
			if (scrollOffset > 0) {
				int vel = (int) (0.5f * scrollOffset);
				if (vel < 5) {
					vel = 5;
				} else if (vel > animSpeed) {
					vel = animSpeed;
				}
				scrollOffset -= vel;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			} else if (scrollOffset < 0) {
				// Mirror of the branch above for negative offsets. With -412 and a fling speed of
				// 50, half is -206, limited to -50, so the offset becomes -362; the clamp below
				// keeps it from crossing 0.
				int vel = (int) (0.5f * scrollOffset);
				if (vel > -5) {
					vel = -5;
				} else if (vel < -animSpeed) {
					vel = -animSpeed;
				}
				scrollOffset -= vel;
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
			}
		}
		
		// Star counts come from storyStars in mode 0 and challengeStars in mode 1. Config.levelIds maps a slot
		// (column + row * columns) to a level index.
		int[] vals = boardMode == 0 ? GameData.storyStars : GameData.challengeStars;
		// Neighbour rows use the current row's threshold: open at 0 in mode 0, at one star in mode 1.
		int opensAt = boardMode == 0 ? 0 : 1;
		for (int i = 0; i < com.game.hp.marble.Config.levelsPerPage; i++) {
			// Neighbour rows are placed one layout width away, using the screen height in the wide
			// layout.
			int width = GameData.isWide ? GameState.screenHeight : GameState.screenWidth;
			levelsAnim.getFrame(2).drawAt(gfx, levelBoxes[i].centerX() + scrollOffset, levelBoxes[i].centerY());
			
			// The previous row's slot frames are left out on row 0 while dragging right, and the
			// next row's on the last row while dragging left, so nothing appears past either end.
			if (scrollOffset <= 0 || currentRow != 0) {
				levelsAnim.getFrame(2).drawAt(gfx, levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].centerY());
			}
			if (scrollOffset >= 0 || currentRow != maxRow - 1) {
				levelsAnim.getFrame(2).drawAt(gfx, levelBoxes[i].centerX() + scrollOffset + width, levelBoxes[i].centerY());
			}
			
			// Mode 0 treats a level as open once storyStars is 0 or more; mode 1 needs at least one
			// star in storyStars. -1 marks a locked level.
			if ((boardMode == 1 && GameData.storyStars[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]] > 0) 
					|| (boardMode == 0 && GameData.storyStars[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]] >= 0)) {
				levelsAnim.getFrame(52).drawRotated(gfx, levelBoxes[i].centerX() + scrollOffset, levelBoxes[i].centerY(), 0, true, 1, 1);
				
				GameScreen.drawShadowedText(gfx, (currentRow + 1) + "-" + (i + 1), 
						levelBoxes[i].centerX() + scrollOffset, levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
			} else {
				lockedAnims[i].drawAt(gfx, levelBoxes[i].centerX() + scrollOffset, levelBoxes[i].centerY());
				
				GameScreen.drawShadowedText(gfx, (currentRow + 1) + "-" + (i + 1), 
						levelBoxes[i].centerX() + scrollOffset, levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
			}
			
			// Three empty stars are drawn first, then one filled star over them per unit in vals,
			// at the same 40-unit spacing. A -1 entry draws no filled stars.
			for (int j = 0; j < 3; j++) {
				coverAnim.getFrame(57).drawAt(gfx, levelBoxes[i].centerX() + scrollOffset - 40 + j * 40, levelBoxes[i].bottom());
			}
			
			for (int j = 0; j < vals[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]]; j++) {
				coverAnim.getFrame(56).drawAt(gfx, levelBoxes[i].centerX() + scrollOffset - 40 + j * 40, levelBoxes[i].bottom());
			}
			
			// Only the side being revealed is labelled. A negative offset shows row currentRow + 2
			// to the right and a positive one shows row currentRow to the left, since labels count
			// rows from 1.
			if (scrollOffset < 0 && currentRow < maxRow - 1 
					&& vals[com.game.hp.marble.Config.levelIds[i + (currentRow + 1) * com.game.hp.marble.Config.levelsPerPage]] >= opensAt) {

				levelsAnim.getFrame(52).drawRotated(gfx, width + (levelBoxes[i].centerX() + scrollOffset), levelBoxes[i].centerY(), 0, true, 1, 1);
				
				GameScreen.drawShadowedText(gfx, (currentRow + 2) + "-" + (i + 1), width + (levelBoxes[i].centerX() + scrollOffset), levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
				
			} else if (scrollOffset > 0 && currentRow > 0 && vals[com.game.hp.marble.Config.levelIds[i + (currentRow - 1) * com.game.hp.marble.Config.levelsPerPage]] >= opensAt) {
				
				levelsAnim.getFrame(52).drawRotated(gfx, levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].centerY(), 0, true, 1, 1);
				
				GameScreen.drawShadowedText(gfx, (currentRow) + "-" + (i + 1), levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
				
			}
			
			// Locked neighbour slots get the locked player plus its looping overlay, while the
			// current row's locked slots use lockedAnims alone.
			if (scrollOffset < 0 && currentRow < maxRow - 1 
					&& vals[com.game.hp.marble.Config.levelIds[i + (currentRow + 1) * com.game.hp.marble.Config.levelsPerPage]] < opensAt) {
				
				lockedAnims[i].drawAt(gfx, levelBoxes[i].centerX() + scrollOffset + width, levelBoxes[i].centerY());
				levelLockOverlays[i].drawAt(gfx, levelBoxes[i].centerX() + scrollOffset + width, levelBoxes[i].centerY());
				
				GameScreen.drawShadowedText(gfx, (currentRow + 2) + "-" + (i + 1), levelBoxes[i].centerX() + scrollOffset + width, levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
				
			} else if (scrollOffset > 0 && currentRow > 0 && vals[com.game.hp.marble.Config.levelIds[i + (currentRow - 1) * com.game.hp.marble.Config.levelsPerPage]] < opensAt) {
				
				lockedAnims[i].drawAt(gfx, levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].centerY());
				levelLockOverlays[i].drawAt(gfx, levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].centerY());
				
				GameScreen.drawShadowedText(gfx, (currentRow) + "-" + (i + 1), levelBoxes[i].centerX() + scrollOffset - width, levelBoxes[i].y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(40));
				
			}
		}
		
		int j = 12;
		// Boxes 12 to 43 are the 32 row markers, one per row up to maxRow. Box j stands for row j
		// - Config.levelsPerPage and is highlighted when that row is current.
		for (j = 12; j < 12 + 32; j++) {
			if (currentRow == j - com.game.hp.marble.Config.levelsPerPage) {
				// Each marker is rotated by j * 30, so it turns 30 more than the one before, and
				// every marker sits 5 units right of its box centre.
				levelsAnim.getFrame(8).drawRotated(gfx, levelBoxes[j].centerX() - -5, levelBoxes[j].centerY(), j * 30, true, 1, 1);
			} else {
				levelsAnim.getFrame(7).drawRotated(gfx, levelBoxes[j].centerX() - -5, levelBoxes[j].centerY(), j * 30, true, 1, 1);
			}
		}
		
		if (boardMode != 0) {
			levelsAnim.getFrame(51).drawAt(gfx, levelBoxes[44].centerX(), levelBoxes[44].centerY());
		} else {
			levelsAnim.getFrame(50).drawAt(gfx, levelBoxes[44].centerX(), levelBoxes[44].centerY());
		}
		
		coverAnim.getFrame(34).drawAt(gfx, levelBoxes[45].centerX(), levelBoxes[45].centerY());
		if (highlighted) {
			gfx.setColor(0.5f, 0.5f, 0.5f, 1);
			coverAnim.getFrame(34).drawAt(gfx, levelBoxes[45].centerX(), levelBoxes[45].centerY());
			gfx.setColor(1, 1, 1, 1);
		}
		
		// The doors open 5 per frame, so reaching 400 takes 80 frames, and each half jitters by a
		// random lift every frame. Once they are fully open, neither branch draws them.
		if (doorOpening && doorSlide < 400) {
			doorSlide += 5;
			
			int lift = MathUtil.random(2) - 1;
			int lift2 = MathUtil.random(2) - 1;
			levelsAnim.getFrame(9).drawAt(gfx, GameState.halfWidth + lift, lift + (GameState.halfHeight - doorSlide));
			levelsAnim.getFrame(10).drawAt(gfx, GameState.halfWidth + lift2, lift2 + (GameState.halfHeight + doorSlide));
		} else if (!doorOpening && doorSlide > 0) {
			doorSlide -= 40;
			
			int lift = MathUtil.random(2) - 1;
			int lift2 = MathUtil.random(2) - 1;
			if (nextState == 5) {
				loadingAnim.getFrame(0).drawAt(gfx, GameState.halfWidth + lift, lift + (GameState.halfHeight - doorSlide));
				loadingAnim.getFrame(1).drawAt(gfx, GameState.halfWidth + lift2, lift2 + (GameState.halfHeight + doorSlide));			
			} else {
				levelsAnim.getFrame(9).drawAt(gfx, GameState.halfWidth + lift, lift + (GameState.halfHeight - doorSlide));
				levelsAnim.getFrame(10).drawAt(gfx, GameState.halfWidth + lift2, lift2 + (GameState.halfHeight + doorSlide));
			}
			if (doorSlide <= 0) {
				SoundPlayer.play("door_closing");
				// The check is the same as nextState == 5: a chosen level starts and the method
				// returns before the stone is drawn. Any other close sets stoneOpen false, so the
				// block below shrinks the stone and enters state 1.
				if (nextState != 1 && nextState == 5) {
					startLevel();
					return;
				} else {
					stoneOpen = false;
				}
			}			
		} 
		
		// Uses the same scale steps as drawStoneDoor. It is reached after the doors close, with
		// stoneScale still at 2 from state 5, so the stone shrinks over 20 frames and then state 1
		// begins.
		if (!doorOpening && doorSlide <= 0) {
			if (stoneOpen) {
				if (stoneScale < 2) {
					stoneScale += 0.05f;
					if (stoneScale >= 2) {
						levelsAnim.setAnimation(7, 1);
						stoneReady = true;
					}
				}
			} else if (!stoneOpen) {
				if (stoneScale > 1) {
					stoneScale -= 0.05f;
					if (stoneScale <= 1) {
						setState(1);
					}
				}
			} 
			
			if (stoneScale < 2) {
				coverAnim.getFrame(2).drawRotated(gfx, GameState.halfWidth, GameState.halfHeight, 0, true, stoneScale, stoneScale);
			} else {
				levelsAnim.getFrame(0).drawCenterPlain(gfx);
				levelsAnim.getFrame(3).drawCenterPlain(gfx);
			}
		}
	}
	
	
	/**
	 * Press flags are set in onTouchDown and cleared at the end of onTapEnd; the draw methods use
	 * them to show pressed frames.
	 */
	private boolean modeAPressed;
	private boolean modeBPressed;
	private boolean prevPressed;
	private boolean nextPressed;
	private boolean coinsPressed;
	/**
	 * State to enter when the running exit transition finishes. It is set before the transition
	 * starts and read by the draw routine that ends it.
	 */
	public int nextState;


	private boolean stoneClosed;
	private int introTick = 0;
	/**
	 * Output of mapTouch, read right after each call.
	 */
	private float[] mappedTouch = new float[2];
	private boolean rowMoving;
	/**
	 * Current grid row, from 0 to maxRow - 1, changed only by a swipe past 15% of the width.
	 */
	private int currentRow;
	private int maxRow = 32;
	/**
	 * Either 0 or 1, picked in state 5. It selects which star table and unlock rule the grid uses
	 * and is passed on to setLevel.
	 */
	private int boardMode;
	/**
	 * Cleared by onShow, so onHide stops the menu music only on its first call after each show.
	 */
	private boolean musicStarted;

	
	/**
	 * introTick rises by 2 per frame up to 300. The splash fades in from black over ticks 0 to
	 * 150, holds until 250 and fades to black by 300; then the splash player is released and state
	 * 1 begins.
	 */
	private void drawSplash(RenderBatch gfx) {
		
		MarbleGame.instance.platform.showBannerAd(false);
		// introTick is 0 only before the first increment, so hideLogo runs on the first frame
		// alone.
		if (introTick == 0) {
			platform.hideLogo();
		}
		
		gfx.setColorRgb(0);
		gfx.fillRect(-160, -160, 1440, 1440);
		
		if (introTick < 150) {
			gfx.setColor(1, 1, 1, introTick / 150f);
			splashAnim.getFrame(0).drawCenterPlain(gfx);
			splashAnim.getFrame(1).drawCenterPlain(gfx);
			gfx.setColor(1, 1, 1, 1);			
		} else if (introTick < 250) {
			splashAnim.getFrame(0).drawCenterPlain(gfx);
			splashAnim.getFrame(1).drawCenterPlain(gfx);
		} else if (introTick <= 300) {
			splashAnim.getFrame(0).drawCenterPlain(gfx);
			splashAnim.getFrame(1).drawCenterPlain(gfx);
			
			gfx.setColorRgb(0);
			// The alpha is 0 at tick 250 and 1 at tick 300.
			gfx.setColor(0, 0, 0, 1 - (300 - introTick) / 50f);
			gfx.fillRect(-160, -160, 1440, 1440);
		}
		gfx.setColor(1, 1, 1, 1);
		if (introTick < 300) {
			introTick++;
			introTick++;
			// Ticks are always even, so the checks for 10 and 250 each match exactly one frame.
			if (introTick == 10) {
				platform.laterInit();
			}
			
			if (introTick == 250) {
				// Textures load before the splash ends because setState(1) and drawCoverMenu need
				// coverAnim.
				loadTextures();
			}
		} else {
			splashAnim.release();
			splashAnim = null;
    		setState(1);
		}
	}
	
	
	/**
	 * Drawn in state 1 and under states 3 to 6. The button boxes are copied from the current frame
	 * every time, so they follow the animation. Cover sequence 0 plays once as the intro, 1 loops
	 * and 2 is the exit, and the end of 2 enters nextState.
	 */
	private void drawCoverMenu(RenderBatch gfx) {
		int i = 0;
		coverAnim.getFrame(2).drawCentered(gfx);
		FrameBox[] boxes = coverAnim.getCurrentFrame().copyBoxes();
		
		coverAnim.restart();
		if (coverAnim.isFinished()) {
			if (coverAnim.animIndex == 2) {
				setState(nextState);
				coverAnim.setAnimation(1, -1);
				return;
			} else {//finished intro, play forever					
				coverAnim.setAnimation(1, -1);
				cloudsGrowing = true;
			}
		} else if (coverAnim.animIndex == 0 && coverAnim.frameIndex == coverAnim.getCurrentSequence().frames.length - 5) {
			coverIntroDone = true;
		}
		coverAnim.draw(gfx);
		
		if (coverAnim.animIndex == 1) {
			
			// The clouds swell to 15 passes after the intro, then drop one per frame to 5 and stay
			// there. At 0.15 additive alpha, each pass brightens the same spot.
			if (cloudsGrowing && cloudCount < 15) {
				cloudCount++;
				if (cloudCount >= 15) {
					cloudsGrowing = false;
				}
			} else if (cloudCount > 5) {
				cloudCount--;
			}
			
			gfx.setAdditive(true);
			gfx.setColor(1, 1, 1, 0.15f);
			for (int j = 0; j < cloudCount; j++) {
				coverAnim.getFrame(4).drawAtBox(gfx, cloudBoxes[0]);
				coverAnim.getFrame(4).drawAtBox(gfx, cloudBoxes[1]); 
			}
			gfx.setColor(1, 1, 1, 1);
			gfx.setAdditive(false);
		}
		
		// Boxes 0 to 2 and 7 to 9 each switch between a normal and a pressed frame according to
		// selectedButton.
		for (int k = 0; k < 3; k++) {
			if (k == 0) {
				if (selectedButton == k) {
					coverAnim.getFrame(41).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(40).drawAtBox(gfx, boxes[k]);
				}
			} else if (k == 1) {
				if (selectedButton == k) {
					coverAnim.getFrame(43).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(42).drawAtBox(gfx, boxes[k]);
				}
			} else if (k == 2) {
				if (selectedButton == k) {
					coverAnim.getFrame(45).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(44).drawAtBox(gfx, boxes[k]);
				}
			}
		}
		
		for (int k = 7; k < 12; k++) {
			if (k == 7) {
				if (selectedButton == k) {
					coverAnim.getFrame(53).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(52).drawAtBox(gfx, boxes[k]);
				}
			} else if (k == 8) {
				if (selectedButton == k) {
					coverAnim.getFrame(51).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(50).drawAtBox(gfx, boxes[k]);
				}
			} else if (k == 9) {
				if (selectedButton == k) {
					coverAnim.getFrame(55).drawAtBox(gfx, boxes[k]);
				} else {
					coverAnim.getFrame(54).drawAtBox(gfx, boxes[k]);
				}
			} else if (k == 10) {
				// Sound and music show their current setting; while pressed, the same frame is
				// drawn again additively to brighten it.
				int frame = GameState.soundOn ? 46 : 47;
				coverAnim.getFrame(frame).drawAtBox(gfx, boxes[k]);
				if (soundPressed) {
					gfx.setAdditive(true);
					frame = GameState.soundOn ? 46 : 47;
					coverAnim.getFrame(frame).drawAtBox(gfx, boxes[k]);
					gfx.setAdditive(false);
				}
			} else if (k == 11) {
				int frame = GameData.musicOn ? 48 : 49;
				coverAnim.getFrame(frame).drawAtBox(gfx, boxes[k]);
				if (musicPressed) {
					gfx.setAdditive(true);
					frame = GameData.musicOn ? 48 : 49;
					coverAnim.getFrame(frame).drawAtBox(gfx, boxes[k]);
					gfx.setAdditive(false);
				}
			}
		}
		
		// Adds every storyStars entry, including the -1 of locked levels.
		int totalBalls = 0;
		for (int k = 0; k < GameData.storyStars.length; k++) {
			totalBalls += GameData.storyStars[k];
		}
		
		for (; i < Config.levelThresholds.length; i++) {
			if (totalBalls < Config.levelThresholds[i]) {
			}
		}
		
		// randomBall is chosen by setState(1), so the ball changes each time the menu is entered.
		ballsAnim.play(randomBall, -1);
		ballsAnim.drawAtPoint(gfx, boxes[6]);
	}
	
	
	/**
	 * Draws the upgrade shop in state 3, and in state 6 underneath the coin panel. When the slide
	 * is back at 0 and not coming in, nextState 1 enters state 1 and nextState 6 enters state 6.
	 * In state 6 this repeats every frame, which only hides the banner again.
	 */
	private void drawShopScreen(RenderBatch gfx) {
		if (slideIn && slideIndex < slideOffsets.length - 1) {
			slideIndex++;
		} else if (!slideIn && slideIndex > 0) {
			slideIndex--;
		}
		
		if (slideIn || slideIndex != 0) {
			gfx.setColor(0, 0, 0, 0.75f * slideIndex / slideOffsets.length);
			gfx.fillRect(-160, 0, 1280, 1440);
			gfx.setColor(1, 1, 1, 1);
			
	    	shopAnim.getFrame(0).drawAt(gfx, GameState.halfWidth, GameState.halfHeight + slideOffsets[slideIndex]);
			
			shopAnim.getFrame(prevPressed ? 4 : 3).drawAt(gfx, shopBoxes[10].centerX(), shopBoxes[10].centerY() + slideOffsets[slideIndex]);
			shopAnim.getFrame(nextPressed ? 6 : 5).drawAt(gfx, shopBoxes[11].centerX(), shopBoxes[11].centerY() + slideOffsets[slideIndex]);
			// The page marker moves down box 8 by shopPage / (pageCount - 1) of its height. With 3
			// pages, page 1 sits about halfway and page 2 at the bottom edge.
			shopAnim.getFrame(9).drawAt(gfx, shopBoxes[8].centerX(), shopBoxes[8].y + shopPage * shopBoxes[8].height / (pageCount - 1) + slideOffsets[slideIndex]);
			
			shopAnim.getFrame(7).drawAt(gfx, shopBoxes[12].centerX(), shopBoxes[12].centerY() + slideOffsets[slideIndex]);
			if (highlighted) {
				shopAnim.getFrame(8).drawAt(gfx, shopBoxes[12].centerX(), shopBoxes[12].centerY() + slideOffsets[slideIndex]);
			}
			
			shopAnim.getFrame(coinsPressed ? 14 : 13).drawAt(gfx, shopBoxes[13].centerX(), shopBoxes[13].centerY() + slideOffsets[slideIndex]);
			
			for (int i = 0; i < 4; i++) {
				// Four upgrades per page; slots at or past GameData.upgradeCount stay empty.
				int toDraw = i + shopPage * 4;
				
				float x = shopBoxes[i + 0].x;
				float y = shopBoxes[i + 0].y + slideOffsets[slideIndex];
				
				if (toDraw < GameData.upgradeCount) {
					
					// Each row gets the icon backing first. Items 1 to 8 then add ball frame item
					// - 1: item 7 draws it once, and the others also add a 0.9-scale copy on top.
					// Items 9 and up show only the backing.
					ballsAnim.getFrame(44).drawAt(gfx, 30 + x, 3 + shopBoxes[i].centerY() + slideOffsets[slideIndex]);
					if (toDraw > 0) {
						if (toDraw == 7) {
							ballsAnim.getFrame(toDraw - 1).drawAt(gfx, 30 + x, 3 + shopBoxes[i].centerY() + slideOffsets[slideIndex]);
						} else if (toDraw < 9) {
							ballsAnim.getFrame(toDraw - 1).drawAt(gfx, 30 + x, 3 + shopBoxes[i].centerY() + slideOffsets[slideIndex]);
							ballsAnim.getFrame(toDraw - 1).drawRotated(gfx, x + 30, slideOffsets[slideIndex] + (3 + shopBoxes[i].centerY()), 0, false, 0.9f, 0.9f);
							gfx.setAdditive(false);							
						}
					}
					
					// The level is shown counting from 1, out of 15, and the second, additive pass
					// brightens the same text.
					GameScreen.drawTwoColorText(gfx, Config.propNames[i + shopPage * 4] + "(" + (GameData.upgradeLevels[i + shopPage * 4] + 1) + "/15)", x + 60, y + 5, 20, 0 , 0x00FFC300, GameState.fonts.getFont(21));
					gfx.setAdditive(true);
					GameScreen.drawTwoColorText(gfx, Config.propNames[i + shopPage * 4] + "(" + (GameData.upgradeLevels[i + shopPage * 4] + 1) + "/15)", x + 60, y + 5, 20, 0x88000000 , 0x88FFC300, GameState.fonts.getFont(21));
					gfx.setAdditive(false);
					
					// Item 0 fills ### from shotSpeeds and every other item from timeBonusTable
					// with a percent sign, each indexed by the item's current level.
					if (toDraw == 0) {
						GameScreen.drawTwoColorText(gfx, Config.propDescriptions[i + shopPage * 4].replace("###", "" + GameData.shotSpeeds[GameData.upgradeLevels[toDraw]]), x + 60, y + 25, 20, 0 , 0x00FFC300, GameState.fonts.getFont(18));
					} else {
						GameScreen.drawTwoColorText(gfx, Config.propDescriptions[i + shopPage * 4].replace("###", GameData.timeBonusTable[GameData.upgradeLevels[toDraw]] + "%"), x + 60, y + 25, 20, 0 , 0x00FFC300, GameState.fonts.getFont(18));
					}
					
					x = shopBoxes[i + 4].centerX();
					y = shopBoxes[i + 4].centerY() + slideOffsets[slideIndex];
					// The spacing is reset after the price, so later text keeps normal spacing.
					GameState.textStyle.setSpacing(-5);
					
					// At level upgradeSteps - 1 the button reads Config.maxLabel instead of a
					// price. The held slot uses the pressed frame and greyed text.
					if (selectedSlot == i) {
						shopAnim.getFrame(2).drawAt(gfx, x, y);
						GameScreen.drawTwoColorText(gfx, GameData.upgradeLevels[toDraw] == GameData.upgradeSteps - 1 ? Config.maxLabel : GameData.upgradePrices[toDraw][GameData.upgradeLevels[toDraw]] + "G", x, y, 3, 0x22000000, 0x88888888, GameState.fonts.getFont(24));	
					} else {
						shopAnim.getFrame(1).drawAt(gfx, x, 2 + y);
						GameScreen.drawTwoColorText(gfx, GameData.upgradeLevels[toDraw] == GameData.upgradeSteps - 1 ? Config.maxLabel : GameData.upgradePrices[toDraw][GameData.upgradeLevels[toDraw]] + "G", x, y, 3, 0, 0x00FFFFFF, GameState.fonts.getFont(24));
					}
					
					GameState.textStyle.resetSpacing();
				}
				
			}
			GameScreen.drawShadowedText(gfx, "" + coins, shopBoxes[9].x, shopBoxes[9].centerY() + slideOffsets[slideIndex], 6, 0, 0x00FFFFFF, GameState.fonts.getFont(30));			
		} else {
			if (nextState == 1) {
				setState(1);
			} else if (nextState == 6) {
				setState(6);
			}
		}
		
	}


	/**
	 * Stops the menu music once per show, since musicStarted keeps a second onHide from repeating
	 * it until onShow clears the flag.
	 */
	@Override
	public void onHide() {
        if (!musicStarted) {
            musicStarted = true;
            stopMenuMusic();
        }
	}
	

	// Rotates a touch point into the coordinates of the wide layout.
	public void mapTouch(float x, float y) {
		// With halfWidth 360 and halfHeight 640 (screenHeight 1280), a touch at (0, 0) gives tx
		// 280 and ty -280, so the mapped point is (-280, 1000). The centre, (360, 640), maps to
		// itself.
		float tx = x - GameState.halfWidth + GameState.halfHeight;
		float ty = y - GameState.halfHeight + GameState.halfWidth;
		
		mappedTouch[0] = ty;
		mappedTouch[1] = GameState.screenHeight - tx;
	}
	
	
	/**
	 * Records what a touch lands on in the current state, while onTapEnd performs the action on
	 * release. In the wide layout the coordinates are rotated first, so the box tests use layout
	 * coordinates.
	 */
	@Override
	public void onTouchDown(float x, float y, int pointer) {		
		// Used for the fling speed in onTapEnd.
		touchStartTime = System.currentTimeMillis();
		
		if (GameData.isWide) {
			mapTouch(x, y);
			x = mappedTouch[0];
			y = mappedTouch[1];
		}
		
		if (state == 1) {
			for (int i = 0; i < 12; i++) {
				if (menuBoxes[i].contains(x, y)) {
					// Boxes 3, 4 and 6 never become selectedButton, so they never reach the action
					// switch in onTapEnd.
					if (i != 3 && i != 4 && i != 6) {
						selectedButton = i;
						playButtonSound();
					}
				}
			}
			
			// Sound, music and share also set selectedButton above; onTapEnd checks these flags to
			// toggle or share.
			if (menuBoxes[10].contains(x, y)) {
				soundPressed = true;
				playButtonSound();
				return;
			}
			if (menuBoxes[11].contains(x, y)) {
				musicPressed = true;
				playButtonSound();
				return;
			}
			if (menuBoxes[8].contains(x, y)) {
				sharePressed = true;
				playButtonSound();
				return;
			}
		}
		
		if (state == 6) {
			for (int i = 0; i < 6; i++) {
				if (coinBoxes[i].contains(x, y)) {
					selectedPack = i;
					playButtonSound();
				}
			}
			
			if (coinBoxes[7].contains(x, y)) {
				playButtonSound();
				highlighted = true;
			}
		}
		
		// shopBoxes 4 to 7 are the price buttons of the four rows. A press marks the row, and the
		// purchase happens on release.
		if (state == 3) {
			for (int i = 0; i < 4; i++) {
				if (selectedSlot < GameData.upgradeCount && shopBoxes[i + 4].contains(x, y)) {
					selectedSlot = i;	
					playButtonSound();
				}
			}	
			if (shopBoxes[10].contains(x, y)) {
				playButtonSound();
				prevPressed = true;
				return;
			} else if (shopBoxes[11].contains(x, y)) {
				playButtonSound();
				nextPressed = true;
				return;
			} else if (shopBoxes[12].contains(x, y)) {
				playButtonSound();
				highlighted = true;
				return;
			} else if (shopBoxes[13].contains(x, y)) {
				playButtonSound();
				coinsPressed = true;
				return;
			}
		}
		
		// The mode buttons play no sound on press.
		if (state == 5) {
			if (modeBoxes[0].contains(x, y)) {
				modeAPressed = true;
				return;
			} else if (modeBoxes[1].contains(x, y)) {
				modeBPressed = true;
				return;
			}
		}
		
		if (state == 4) {
			if (helpBoxes[0].contains(x, y)) {
				playButtonSound();
				highlighted = true;
			}
		} else if (state == 2) {
			// Only the back button reacts on press here. Level slots are handled on release, so a
			// drag can scroll without choosing a level.
			if (levelBoxes[45].contains(x, y)) {
				highlighted = true;
			}
		}
	}
	

	/**
	 * The Back key starts the same exit transition as each state's close control: slide-outs for
	 * states 3, 4 and 6, the door close for 2 and the stone shrink for 5. From the menu, it leaves
	 * the game.
	 */
	@Override
	public void onKeyDown(int keycode) {
		if (keycode == Input.Keys.BACK) {
			if (state == 4) {
				coverAnim.setAnimation(2, 1);
				slideIn = false;
				// Starting at the last index makes the panel slide fully out, even if it was still
				// sliding in.
				slideIndex = slideOffsets.length - 1;
				nextState = 1;
			} else if (state == 5) {
				stoneOpen = false;
			} else if (state == 2) {
				nextState = 1;
				// Closing starts from halfWidth, so with a halfWidth of 360 the doors close in 9
				// frames of 40.
				doorSlide = GameState.halfWidth;
				doorOpening = false;
				SoundPlayer.play("door_closing");
			} else if (state == 1) {
				MarbleGame.instance.platform.exitGame();
			} else if (state == 3) {
				coverAnim.setAnimation(2, 1);
				slideIn = false;
				slideIndex = slideOffsets.length - 1;
				nextState = 1;
			} else if (state == 6) {
				shopSlideIn = false;
				shopSlideIndex = slideOffsets.length - 1;	
				nextState = 3;
			}
		}
	}
	
	
	/**
	 * States 3 to 6 draw the cover menu first, so their panels sit on top of it; the x and y
	 * arguments reach only drawStoneDoor.
	 */
	@Override
	public void drawAt(RenderBatch gfx, float x, float y) {
		switch (state) {
		case 0:
			drawSplash(gfx);
			break;

		case 1:
			drawCoverMenu(gfx);
			break;

		case 2:
			drawLevelSelect(gfx);
			break;

		case 3:
			drawCoverMenu(gfx);
			drawShopScreen(gfx);
			break;

		case 4:
			drawCoverMenu(gfx);
			drawHelpOverlay(gfx);
			break;	

		case 5:
			drawCoverMenu(gfx);
			drawStoneDoor(gfx, x, y);
			break;	
		
		case 6:
			drawCoverMenu(gfx);			
			drawShopScreen(gfx);
			drawShopPanel(gfx);
			break;	
		default:
			break;
		}

	}
	
	/**
	 * Sets state and primes what the new state animates. States 3 and 4 restart the shared slide,
	 * 5 starts the stone growing from 1, and 2 starts the doors opening. State 1 uses coverAnim,
	 * so textures must be loaded before it is entered.
	 */
	public void setState(int newState) {
		state = newState;
		
		if (state == 1) {
			coverAnim.setAnimation(0, 1);
			randomBall = MathUtil.random(7);	
			MarbleGame.instance.platform.showBannerAd(false);
		} else if (state == 3) {
			slideIn = true;
			slideIndex = 0;
			MarbleGame.instance.platform.showBannerAd(false);
		} else if (state == 4) {
			MarbleGame.instance.platform.showBannerAd(false);
			slideIn = true;
			slideIndex = 0;
		} else if (state == 6) {
			MarbleGame.instance.platform.showBannerAd(false);
		} else if (state == 5) {
			MarbleGame.instance.platform.showBannerAd(false);
			stoneScale = 1;
			stoneOpen = true;
		} else if (state == 2) {
			doorSlide = 0;
			doorOpening = true;
			SoundPlayer.play("door_opening");
			MarbleGame.instance.platform.showBannerAd(false);
		}
	}
	

	/**
	 * Creates a fresh splash player on each show. After the first start, textures are reloaded
	 * here, because the splash path that loads them runs only in state 0.
	 */
	@Override
	public void onShow() {
		musicStarted = false;
		if (splashAnim != null)
			splashAnim.release();
		splashAnim = new AnimationPlayer(GameConfig.resPath + "splash");
		if (state != 0) {
			loadTextures();
		}
		
		playMenuMusic();
		MusicPlayer.setLooping("bgm_heart", false);
	}


	/**
	 * Acts on the release. Most actions need the release inside the box pressed in onTouchDown;
	 * afterwards all press flags and selections are cleared, whatever happened.
	 */
	@Override
	public void onTapEnd(float x, float y, int pointer) {
		if (GameData.isWide) {
			mapTouch(x, y);
			x = mappedTouch[0];
			y = mappedTouch[1];
		}
		
		if (state == 1) {
			for (int i = 0; i < 12; i++) {
				if (menuBoxes[i].contains(x, y)) {
					if (selectedButton == i) {
						switch (selectedButton) {
						case 0:
							nextState = 5;
							// The cover plays exit sequence 2, and drawCoverMenu enters state 5
							// when it ends.
							coverAnim.setAnimation(2, 1);
							break;
						case 1:
							setState(3);
							break;
						case 2:
							platform.showRate();
							break;
						case 4:
						case 9:
							setState(4);
							break;
						default:
							break;
						}
					}
				}
			}
			
			// Sign-in reacts to any release on box 7, with no matching press needed.
			if (menuBoxes[7].contains(x, y)) {
				platform.signIn(true);
			}
			
			if (menuBoxes[10].contains(x, y) && soundPressed) {
				GameState.soundOn = !GameState.soundOn;
				saveProgress();
			} else if (menuBoxes[11].contains(x, y) && musicPressed) {
				GameData.musicOn = !GameData.musicOn;
				
				saveProgress();
				if (!GameData.musicOn) {
					stopMenuMusic();
				} else {
					playMenuMusic();
				}
			} else if (menuBoxes[8].contains(x, y) && sharePressed) {
				platform.shareGame();
			}
		} else if (state == 6) {
			// Packs 0 to 4 go to platform.buy, while pack 5 asks for free coins instead.
			for (int i = 0; i < 5; i++) {
				if (coinBoxes[i].contains(x, y) && selectedPack == i) {
					platform.buy(i);
				}
			}
			if (coinBoxes[5].contains(x, y) && selectedPack == 5) {
				platform.getFreeCoins();
			} else if (coinBoxes[7].contains(x, y)) {
				shopSlideIn = false;
				shopSlideIndex = slideOffsets.length - 1;	
				nextState = 3;
			}
			
		} else if (state == 3) {
			for (int i = 0; i < 4; i++) {
				if (shopBoxes[i + 4].contains(x, y) && selectedSlot == i) {
					int item = i + shopPage * 4;
					if (item < GameData.upgradeCount) {
						if (GameData.upgradeLevels[item] < GameData.upgradePrices[item].length - 1) {
							// The price of the next level is upgradePrices[item][current level].
							// Nothing happens once the level is at the last index. For example,
							// 500 coins and a price of 300 leave 200, raise the level by one and
							// save.
							if (coins < GameData.upgradePrices[item][GameData.upgradeLevels[item]]) {
								platform.showEnterShopDialog(Config.needCoinsMessage);
							} else {
								coins -= GameData.upgradePrices[item][GameData.upgradeLevels[item]];
								GameData.upgradeLevels[item]++;
								saveProgress();
							}
						}
					}
				}
			}
			if (shopBoxes[11].contains(x, y)) {
				shopPage = (shopPage + 1) % pageCount;
			} else if (shopBoxes[12].contains(x, y)) {
				coverAnim.setAnimation(2, 1);
				slideIn = false;
				slideIndex = slideOffsets.length - 1;	
				nextState = 1;
			} else if (shopBoxes[13].contains(x, y)) {
				slideIn = false;
				slideIndex = slideOffsets.length - 1;	
				nextState = 6;
			}
			if (shopBoxes[10].contains(x, y)) {
				// Pages wrap around: with 3 pages, next from 2 gives 0, and previous from 0 gives
				// (0 + 3 - 1) % 3 = 2.
				shopPage = (shopPage + pageCount - 1) % pageCount;
			}
			
		} else if (state == 5) {
			if (modeAPressed && modeBoxes[0].contains(x, y)) {
				boardMode = 0;
				stoneReady = false;
				// Sequence 9 plays once, and drawStoneDoor enters state 2 when it ends.
				levelsAnim.setAnimation(9, 1);
			} else if (modeBPressed && modeBoxes[1].contains(x, y)) {
				boardMode = 1;	
				stoneReady = false;
				levelsAnim.setAnimation(9, 1);
			}
		} else if (state == 2) {
			if (levelBoxes[45].contains(x, y)) {
				nextState = 1;
				doorSlide = GameState.halfWidth;
				doorOpening = false;
				SoundPlayer.play("door_closing");
			} else {
				// The fling speed is 40 times the offset divided by the hold time, with the time
				// capped at 100 ms and the speed at 50. For example, an offset of 300 after 100 ms
				// gives 120, cut to 50. Negative speeds are not capped here; drawLevelSelect uses
				// the absolute value.
				long delta = System.currentTimeMillis() - touchStartTime;
				if (delta > 100) {
					delta = 100;
				}
				scrollVelocity = 40f * scrollOffset / delta;
				if (scrollVelocity > 50f) {
					scrollVelocity = 50f;
				}
				
				for (int i = 0; i < com.game.hp.marble.Config.levelsPerPage; i++) {
					if (levelBoxes[i].contains(x, y)) {
						if (boardMode == 1 && GameData.storyStars[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]] > 0
								|| boardMode == 0 && GameData.storyStars[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]] >= 0) {
							// Only a tap that moved less than 10 units on both axes picks a level,
							// so drags scroll instead.
							if (Math.abs(GameState.tapX - x) < 10 && Math.abs(GameState.tapY - y) < 10) {

								// The second argument reduces to i, the slot within the row.
								game.hud.setLevel(currentRow, (i + currentRow * com.game.hp.marble.Config.levelsPerPage) % com.game.hp.marble.Config.levelsPerPage, boardMode);
								// nextState 5 makes the closing doors in drawLevelSelect call
								// startLevel.
								nextState = 5;
								doorOpening = false;
								SoundPlayer.play("door_closing");
								break;
							}	
						} else if (boardMode == 1 && GameData.storyStars[com.game.hp.marble.Config.levelIds[i + currentRow * com.game.hp.marble.Config.levelsPerPage]] <= 0) {
							// In mode 1, a level without story stars shows a message, while taps
							// on locked levels in mode 0 do nothing.
							platform.showToast(Config.storyLockedMessage);
						}						
					}
				}
			}
		} else if (state == 4) {
			if (helpBoxes[0].contains(x, y)) {
				coverAnim.setAnimation(2, 1);	
				slideIn = false;
				slideIndex = slideOffsets.length - 1;	
				nextState = 1;
			}
		}
		touchHandled = false;
		
		modeAPressed = false;
		modeBPressed = false;
		prevPressed = false;
		nextPressed = false;
		highlighted = false;
		coinsPressed = false;
		soundPressed = false;
		musicPressed = false;
		sharePressed = false;
		selectedButton = -1;
		selectedSlot = -1;
		selectedPack = -1;
	}


	/**
	 * Builds every animation player the menus use and copies the hit boxes each screen tests from
	 * fixed frames; a second call releases the previous players first. The 12 lock players are
	 * separate objects, so each slot's animation runs on its own.
	 */
	public void loadTextures() {
		if (coverAnim != null) {
			// Shown again: the players of the previous load are given up first.
			coverAnim.release();
			shopAnim.release();
			helpAnim.release();
			loadingAnim.release();
			levelsAnim.release();
			ballsAnim.release();
			for (int i = 0; i < levelLockOverlays.length; i++) {
				levelLockOverlays[i].release();
				lockedAnims[i].release();
			}
		}
		coverAnim = new AnimationPlayer(GameConfig.resPath + "UI_Cover", true, true);
		coverAnim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		cloudBoxes = coverAnim.getFrame(0).copyBoxes();
		menuBoxes = coverAnim.getFrame(1).copyBoxes();
		coverButtonBoxes = coverAnim.getFrame(3).copyBoxes();
		
		coverAnim.setListener(new DoorSoundListener(this));
		
		shopAnim = new AnimationPlayer(GameConfig.resPath + "shop", true, true);
		shopAnim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		shopBoxes = shopAnim.getFrame(0).copyBoxes();
		coinBoxes = shopAnim.getFrame(10).copyBoxes();
		
		helpAnim = new AnimationPlayer(GameConfig.resPath + "help", true, true);
		helpAnim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		helpBoxes = helpAnim.getFrame(0).copyBoxes();
		
		loadingAnim = new AnimationPlayer(GameConfig.resPath + "UI_Loading", true, true);
		loadingAnim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		levelsAnim = new AnimationPlayer(GameConfig.resPath + "UI_Levels", true, true);
		levelsAnim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		levelBoxes = levelsAnim.getFrame(1).copyBoxes();
		
		modeBoxes = levelsAnim.getFrame(35).copyBoxes();
		
		levelLockOverlays = new AnimationPlayer[12];
		lockedAnims = new AnimationPlayer[12];
		
		for (int i = 0; i < levelLockOverlays.length; i++) {
			levelLockOverlays[i] = new AnimationPlayer(GameConfig.resPath + "UI_Levels", true, true);
			lockedAnims[i] = new AnimationPlayer(GameConfig.resPath + "UI_Levels", true, true);

			// The overlays loop, while the locked sequence plays once.
			levelLockOverlays[i].setAnimation(3, -1);
			lockedAnims[i].setAnimation(4, 1);
		}

		ballsAnim = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
	}
	

	/**
	 * Reads the record written by saveProgress, in the same order. Values go into the game fields
	 * as they are read, so if reading fails part way, the earlier fields hold saved values and the
	 * rest keep their defaults; the exception is only printed. A missing record leaves every
	 * default in place.
	 */
	public void loadProgress() {
		try {
			DataStore storage;
			// iOS uses DataStore and other platforms use LocalDataStore, with the same folder and
			// name in both methods.
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				 storage = new DataStore("potato/zuma0/", "zuma_game1");	
			} else {
				 storage = new LocalDataStore("potato/zuma0/", "zuma_game1");
			}
			
			if (storage.exists()) {
				DataInputStream reader = new DataInputStream(new ByteArrayInputStream(storage.read()));			

				// The stored count drives the loops, so a count larger than the arrays ends in the
				// catch block.
				int levels = reader.readInt();
								
				for (int i = 0; i < levels; i++) {
					GameData.storyStars[i] = reader.readInt();
					GameData.challengeStars[i] = reader.readInt();
				}
				
				for (int i = 0; i < levels * 3; i++) {
					GameData.storyScores[i] = reader.readInt();
					GameData.challengeScores[i] = reader.readInt();
				}
				
				coins = reader.readInt();
				
				int storedUpgrades = reader.readInt();
				for (int i = 0; i < storedUpgrades; i++) {
					GameData.upgradeLevels[i] = reader.readInt();
				}
				
				// repeatColorChance is not stored, so it is recomputed after every load and save from the
				// upgrade level at GameData.colorCyan.
				GameData.repeatColorChance = GameData.repeatChances[GameData.upgradeLevels[GameData.colorCyan]];
				
				GameState.soundOn = reader.readBoolean();
				GameData.musicOn = reader.readBoolean();
				
				GameData.stageCount = reader.readInt();
				GameData.debugMode = reader.readBoolean();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh store object is made on every call, and save writes the whole record at once.
	 */
	public void saveProgress() {
		DataStore store;
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			store = new DataStore("potato/zuma0/", "zuma_game1");
		} else {
			store = new LocalDataStore("potato/zuma0/", "zuma_game1");
		}
		
		// The layout must match loadProgress field for field: level count, storyStars/challengeStars pairs,
		// storyScores/challengeScores pairs, coins, upgradeLevels length and entries, the two booleans,
		// stageCount and debugMode. loadProgress reads count * 3 storyScores pairs, so
		// storyScores.length has to stay three times storyStars.length.
		store.writeInt(GameData.storyStars.length);
		for (int i = 0; i < GameData.storyStars.length; i++) {
			store.writeInt(GameData.storyStars[i]);
			store.writeInt(GameData.challengeStars[i]);
		}
		
		for (int i = 0; i < GameData.storyScores.length; i++) {
			store.writeInt(GameData.storyScores[i]);
			store.writeInt(GameData.challengeScores[i]);
		}
		
		store.writeInt(coins);
		
		store.writeInt(GameData.upgradeLevels.length);
		for (int i = 0; i < GameData.upgradeLevels.length; i++) {
			store.writeInt(GameData.upgradeLevels[i]);
		}
		
		store.writeBoolean(GameState.soundOn);
		store.writeBoolean(GameData.musicOn);
		
		store.writeInt(GameData.stageCount);
		store.writeBoolean(GameData.debugMode);
		
		store.save();
		
		// Upgrade purchases in onTapEnd rely on this line to refresh repeatColorChance after
		// raising a level.
		GameData.repeatColorChance = GameData.repeatChances[GameData.upgradeLevels[GameData.colorCyan]];	
	}


	/**
	 * Starts the fade by setting GameScreen's static fade fields, then switches to game.hud, which
	 * onTapEnd has already given the chosen level through setLevel. drawLevelSelect calls this
	 * once the doors shut with nextState 5.
	 */
	public void startLevel() {
		GameScreen.isFading = true;
		GameScreen.fadeProgress = 0;
		GameScreen.fadeTarget = 100;
		MarbleGame.instance.platform.showBannerAd(false);
		game.switchScreen(game.hud, -1, true, true, false);
	}
}
