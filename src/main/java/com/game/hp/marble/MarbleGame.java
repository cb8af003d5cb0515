/*
 * Application entry point built on GameBase. The constructor stores and initializes the platform
 * bridge, and createWorld fixes a 480x800 screen and view, the frame limit and camera settings.
 * create loads music and sound effects, sets their volumes, cooldowns and slots, and builds the
 * GameScreen. Input callbacks and drawing are forwarded to that GameScreen or its current screen,
 * with drawWorld ticking the game before each frame is drawn.
 */
package com.game.hp.marble;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.teltatia.game.GameBase;
import com.teltatia.assets.MusicPlayer;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;

public class MarbleGame extends GameBase {
	public GameScreen gameScreen;
	public static MarbleGame instance;
	/**
	 * GameScreen uses this to hide the banner once loading ends.
	 */
	public PlatformBridge platform;

	/**
	 * init() runs before instance is set, so code reached from init cannot rely on
	 * MarbleGame.instance.
	 */
	public MarbleGame(PlatformBridge platformBridge) {
		this.platform = platformBridge;
		this.platform.init();
		instance = this;
	}

	@Override
	public void createWorld() {
		// Catches the back key so that its presses reach onKeyDown instead of being handled by the
		// system.
		Gdx.input.setCatchBackKey(true);
		if(GameData.isWide){
			GameState.setScreenSize(480, 800);
			GameState.setViewSize(480, 800);
		}else{
			GameState.setScreenSize(480, 800);
			GameState.setViewSize(480, 800);
		}
		GameState.isFinished = true;
		GameState.isPaused = true;
		RenderBatch.scaleToFit = true;
		// Caps the frame rate at 40.
		this.setFpsLimit(40);
		GameState.setPlayerSpeed(50);
		this.setCameraFollow(true);

	}

	@Override
	public void dispose() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void create() {
		super.create();
		if (GameData.isWide)
			GameBase.instance.worldCamera.rotate(-90);

		// The window size comes from the real display and is kept apart from the fixed 480x800
		// logical size.
		GameState.setWindowSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if(Gdx.app.getType()==Application.ApplicationType.iOS){
		}
		// Set before the load calls, which pass names without an extension.
		SoundPlayer.setExtension(".mp3");
		MusicPlayer.setExtension(".mp3");

		// Six tracks, with six flags in the boolean array, where only the last is false.
		MusicPlayer.load(new String[] { GameConfig.soundPath + "music37",//
				GameConfig.soundPath + "music36",//
				GameConfig.soundPath + "music35",//
				GameConfig.soundPath + "music34",//
				GameConfig.soundPath + "music33",//
				GameConfig.soundPath + "music32" }, new boolean[] { true, true,
				true, true, true, false });
		// The loop bound 6 matches the six tracks loaded above.
		for (int i = 0; i < 6; i++) {
			MusicPlayer.setTrackVolume(i, 0.5f);
		}

		// 31 names, the same count as the 31 interval values passed next.
		SoundPlayer.load(new String[] { GameConfig.soundPath + "music31",//
				GameConfig.soundPath + "music30",//
				GameConfig.soundPath + "music29",//
				GameConfig.soundPath + "music28",//
				GameConfig.soundPath + "music27",//
				GameConfig.soundPath + "music26",//
				GameConfig.soundPath + "music25",//
				GameConfig.soundPath + "music24",//
				GameConfig.soundPath + "music23",//
				GameConfig.soundPath + "music22",//
				GameConfig.soundPath + "music41",//
				GameConfig.soundPath + "music42",//
				GameConfig.soundPath + "music43",//
				GameConfig.soundPath + "music44",//
				GameConfig.soundPath + "music45",//
				GameConfig.soundPath + "music16",//
				GameConfig.soundPath + "music15",//
				GameConfig.soundPath + "music14",//
				GameConfig.soundPath + "music13",//
				GameConfig.soundPath + "music12",//
				GameConfig.soundPath + "music11",//
				GameConfig.soundPath + "music10",//
				GameConfig.soundPath + "music9",//
				GameConfig.soundPath + "music8",//
				GameConfig.soundPath + "music7",//
				GameConfig.soundPath + "music6",//
				GameConfig.soundPath + "music5",//
				GameConfig.soundPath + "music4",//
				GameConfig.soundPath + "music3",//
				GameConfig.soundPath + "music2",//
				GameConfig.soundPath + "music1", });
		SoundPlayer.setIntervals(new long[] { 1625, 371, 2647, 2647, 237, 721,
				148, 148, 1381, 963, 673, 719, 766, 1486, 1764, 2172, 2009,
				5038, 1625, 2016, 2903, 1578, 3363, 3363, 1050, 2786, 1414,
				789, 2252, 2623, 5665 });
		SoundPlayer.setMaxConcurrent(8);
		// Starts at 2, so the first two entries keep their existing cooldown and the rest get 350.
		for (int i = 2; i < SoundPlayer.cooldowns.length; i++) {
			SoundPlayer.cooldowns[i] = 350;
		}

		// Every entry gets 2 slots.
		for (int i = 0; i < SoundPlayer.cooldowns.length; i++) {
			SoundPlayer.allocateSlots(i, 2);
		}

		com.game.hp.marble.data.Labels.copyToConfig();
		// The GameScreen constructor sets GameScreen.instance and the shared text font.
		gameScreen = new GameScreen();
	}

	@Override
	public boolean handleTouchDown(float x, float y, int pointer) {
		// Returns false after forwarding, as do the other boolean handlers.
		gameScreen.beginTap(x, y, pointer);
		return false;
	}

	@Override
	public void onTouchDown(float x, float y, int pointer) {
		gameScreen.touchDown(x, y, pointer);

	}

	@Override
	public boolean handleTouchUp(float x, float y, int pointer) {
		gameScreen.endTap(x, y, pointer);
		return false;
	}

	@Override
	public void onTouchDragged(float x, float y, int pointer) {
		// Drags go to updateTouch.
		gameScreen.updateTouch(x, y, pointer);

	}

	/**
	 * onTouchMoved forwards to beginDrag, and onTouchUp forwards to touchUp.
	 */
	@Override
	public boolean onTouchMoved(float x, float y, int pointer) {
		gameScreen.beginDrag(x, y, pointer);
		return false;
	}

	@Override
	public void onTouchUp(float x, float y, int pointer) {
		gameScreen.touchUp(x, y, pointer);
	}

	@Override
	public void onKeyDown(int keycode) {
		this.gameScreen.currentScreen.onKeyDown(keycode);
	}

	@Override
	public void onCharPressed(char keyChar) {
		// The current screen gets the character before the base class does.
		this.gameScreen.currentScreen.onCharTyped(keyChar);
		super.onCharPressed(keyChar);
	}

	@Override
	public void drawWorld(RenderBatch renderer) {
		// Game state advances once per drawn frame, before the scene is drawn.
		this.gameScreen.tick();
		renderer.begin();
		renderer.flush();
		this.gameScreen.drawScene(renderer);
		renderer.end();
	}

	@Override
	public void onKeyUp(int keycode) {
		this.gameScreen.currentScreen.onKeyUp(keycode);
	}

	@Override
	public void drawOverlay(RenderBatch renderer) {
		// This pass draws nothing, because GameScreen.drawUi is empty.
		renderer.begin();
		renderer.flush();
		this.gameScreen.drawUi(renderer);
		renderer.end();

	}
}
