/*
 * Hosts the screens and the loading transition: pushTitleScreen builds the board and HUD screens
 * and shows the board, and drawScene fills the background and then draws either the transition or
 * the current screen, with optional shake and overlay. drawFade runs the transition in phases
 * driven by loadingProgress. While it climbs to 99, a loading bar fills and the HUD loads an asset
 * every fifth step. At 99 the bar fades out, and then two door halves slide apart over 80 frames.
 * After that, progress is set to 100 and fading ends.
 */
package com.game.hp.marble;

import com.teltatia.game.GameBase;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.game2.InputListener;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.game2.util.TextRenderer;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.render.batch.RenderBatch;
import com.teltatia.ui.graphics.Font;

public class GameScreen extends com.teltatia.game2.GameScreen {
	public MainScreen board;

	public MarbleGameScreen hud;

	public static int STATE_OPEN = 1;

	public static int STATE_CLOSED = 0;

	public static int STATE_DONE = 2;

	public static GameScreen instance;

	public AnimationPlayer overlaySprite;

	/**
	 * Alpha of frame 13 while it fades out; it drops by 0.04 per frame from 1 and goes back to 1
	 * once the doors finish.
	 */
	private float loadingAlpha = 1f;

	/**
	 * Offset of each door half from the center, from 0 to 400 in steps of 5.
	 */
	private int doorProgress;

	private AnimationPlayer loadingSprite;

	public static Font textFont;

	/**
	 * Values 0 to 98 mean the bar phase, 99 the door phase and 100 done; drawScene sets it back to
	 * 0 when a new fade starts.
	 */
	public int loadingProgress = 0;

	static {
		// Runs once when the class is first initialized, before any instance exists.
		GameState.loadAllSlots();
	}

	@Override
	public void pushTitleScreen() {
		super.pushTitleScreen();
		GameBase.instance.setCameraFollow(false);
		board = new MainScreen(this);
		hud = new MarbleGameScreen(this);
		this.switchScreen(this.board, -1, true, true, false);

	}

	@Override
	public void switchScreen(InputListener newState, int fadeDuration,
			boolean pause, boolean fade, boolean preloadAssets) {
		// Passes -1 in place of fadeDuration, so the duration argument has no effect.
		super.switchScreen(newState, -1, pause, fade, preloadAssets);
	}

	// Loading bar first, then the two door halves slide apart
	@Override
	public void drawFade(RenderBatch renderer) {
		int frame = 0;
		if (this.isFading) {
			// loadingProgress moves one step per call, with fadeProgress alongside it, so the bar
			// phase lasts 99 frames.
			if (this.loadingProgress != 99) {
				if (this.loadingProgress < 99) {
					this.loadingProgress++;
					this.fadeProgress++;
				}
				if (loadingSprite == null) {
					loadingSprite = new AnimationPlayer(GameConfig.resPath
							+ "UI_Loading", true, true);
				}
				// The check comes after the increment, so loads happen at 5, 10, ..., 95, which is
				// 19 calls per pass.
				if (this.loadingProgress % 5 == 0) {
					hud.loadNextAsset();
				}
				loadingSprite.getFrame(2).drawCenterPlain(renderer);
				// Each completed tenth draws one full segment starting at frame 3. For progress
				// 47, frames 3 to 6 are drawn fully and frame 7 at alpha 0.7.
				for (; frame < this.loadingProgress / 10; frame++) {
					loadingSprite.getFrame(frame + 3).drawCenterPlain(renderer);
				}
				renderer.setColor(1.0F, 1.0F, 1.0F,
						0.1F * (this.loadingProgress % 10));
				loadingSprite.getFrame(this.loadingProgress / 10 + 3).drawCenterPlain(
						renderer);
				// Frame 13 fades in at 0.01 alpha per step, reaching 0.99.
				renderer.setColor(1.0F, 1.0F, 1.0F, 0.01F * this.loadingProgress);
				loadingSprite.getFrame(13).drawCenterPlain(renderer);
				renderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				if (!GameData.isWide) {
					return;
				}
				return;
			}
			// The cover fades as the doors open, with alpha 1 at doorProgress 0, 0.5 at 200 and 0
			// at 400.
			renderer.setColor(0.0F, 0.0F, 0.0F,
					1.0F - (doorProgress + 0.0F) / 400.0F);
			renderer.fillRect(-160.0F, 0.0F, 1280.0F, 1440.0F);
			renderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			// The closed halves stay centered while frame 13 fades out, which takes about 24
			// frames before the doors start moving.
			if (loadingAlpha > 0.04F) {
				loadingSprite.getFrame(14).drawCenterPlain(renderer);
				loadingSprite.getFrame(15).drawCenterPlain(renderer);
				loadingAlpha -= 0.04F;
				renderer.setColor(1.0F, 1.0F, 1.0F, loadingAlpha);
				loadingSprite.getFrame(13).drawCenterPlain(renderer);
				renderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			} else if (doorProgress < 400) {
				doorProgress += 5;
				// Plays only once, on the first door step.
				if (doorProgress == 5) {
					SoundPlayer.play("door_opening");
				}
				// Each half gets its own random offset, applied to both x and y, so the two halves
				// jitter separately.
				int jitterTop = MathUtil.random(2) - 1;
				int jitterBottom = MathUtil.random(2) - 1;
				// The top half moves by -doorProgress and the bottom half by +doorProgress on y,
				// so they separate symmetrically.
				loadingSprite.getFrame(14).drawAt(renderer,
						GameState.halfWidth + jitterTop,
						jitterTop + GameState.halfHeight - doorProgress);
				loadingSprite.getFrame(15).drawAt(renderer,
						GameState.halfWidth + jitterBottom,
						jitterBottom + GameState.halfHeight + doorProgress);
			} else {
				// Resets the door state for the next pass and sets progress to 100, after which
				// drawScene draws the current screen directly.
				loadingAlpha = 1.0F;
				doorProgress = 0;
				this.loadingProgress = 100;
				this.fadeProgress = 100;
				this.isFading = false;
				MarbleGame.instance.platform.showBannerAd(false);
			}
		}
	}

	public GameScreen() {
		instance = this;

		// One Font object is stored in both textFont and GameState.textStyle.
		textFont = GameState.textStyle = new Font(RenderBatch.defaultStyle);
		textFont.setOffset(0, -16);
		textFont.setSpacing(-5);
	}

	@Override
	public void drawScene(RenderBatch renderer) {
		renderer.setColor(-16777216);
		renderer.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		// A new loading pass, started with the message flag, begins again from 0.
		if (this.isFading && loadingProgress >= 100)
			loadingProgress = 0;

		if (loadingProgress < 100) {
			// At 99 the current screen is drawn underneath, so it shows as the doors open.
			if (this.loadingProgress == 99) {
				this.currentScreen.drawAt(renderer, 0, 0);
			}

			this.drawFade(renderer);

		} else {

			if (this.shakeFrames > 0) {
				this.updateShake(renderer);

				// shakeMode 2 passes shakeX and shakeY in that order, and every other mode swaps
				// them.
				if (this.shakeMode == 2) {
					this.currentScreen.drawAt(renderer, this.shakeX,
							this.shakeY);
				} else {
					this.currentScreen.drawAt(renderer, this.shakeY,
							this.shakeX);
				}

				this.applyShake(renderer);

			} else {
				this.currentScreen.drawAt(renderer, 0, 0);
			}
		}


		// Before the first loading pass, nothing above draws the current screen.
		if (!this.isFading && loadingProgress < 100) {
			this.currentScreen.drawAt(renderer, 0, 0);
		}
		if (GameData.showOverlay) {
			// The overlay sprite is created on first use and then reused.
			if (overlaySprite == null)
				overlaySprite = new AnimationPlayer(GameConfig.resPath
						+ "Overlay");
			overlaySprite.getFrame(0).drawCentered(renderer);
		}

	}

	@Override
	public void drawUi(RenderBatch renderer) {
	}

	/**
	 * Draws the text in shadowColor offset by 2 on both axes, then in textColor at the given
	 * position on top.
	 */
	public static final void drawShadowedText(RenderBatch renderer, String text,
			float x, float y, int align, int shadowColor, int textColor,
			Font font) {
		renderer.setStyle(font);
		TextRenderer.draw(renderer, text, x + 2, y + 2, align, shadowColor);
		TextRenderer.draw(renderer, text, x, y, align, textColor);
	}

	public static final void drawText(RenderBatch renderer, String text,
			float x, float y, int align, int color, Font font) {
		renderer.setStyle(font);
		TextRenderer.draw(renderer, text, x, y, align, color);
	}

	public static final void drawTwoColorText(RenderBatch renderer,
			String text, float x, float y, int align, int colorA, int colorB,
			Font font) {
		renderer.setStyle(font);
		TextRenderer.draw(renderer, text, x, y, align, colorB);
	}
}
