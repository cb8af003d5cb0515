/*
 * Runs one level of a marble-shooting game: it loads level art and tracks, advances the rolling
 * engines, shooter and effects each tick, draws the board, HUD, pause panel or result panel by
 * state, and routes touch and key input to the shooter or to menu buttons. While not running,
 * loadNextAsset must be called repeatedly; each call loads one sprite sheet, then the level, and
 * the final call starts music and sets running, which gates every touch handler. The field state
 * picks the path: 0 play, 1 pause panel, 2 result. The static effect lists are shared with the
 * effect classes and are cleared in onHide. In mode 1 the timer starts at 7200 frames, which
 * drawHud shows as 3:00 by dividing by 40.
 */
package com.game.hp.marble;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.game.hp.marble.core.Ball;
import com.game.hp.marble.core.BallSpawner;
import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.core.RollEngine;
import com.game.hp.marble.core.ScoreEffect;
import com.game.hp.marble.core.Span;
import com.game.hp.marble.core.TrackPath;
import com.game.hp.marble.effect.FinishListener;
import com.game.hp.marble.effect.BallEffect;
import com.game.hp.marble.effect.Collectible;
import com.game.hp.marble.effect.Effect;
import com.game.hp.marble.effect.SpriteAnimation;
import com.game.hp.marble.effect.FloatingText;
import com.game.hp.marble.effect.OrbitEffect;
import com.game.hp.marble.effect.PauseEffect;
import com.game.hp.marble.effect.ScorePopup;
import com.game.hp.marble.effect.TextEffect;
import com.game.hp.marble.effect.TreasureEffect;
import com.game.hp.marble.level.LevelLoader;
import com.game.hp.marble.data.Labels;
import com.teltatia.game.GameBase;
import com.teltatia.assets.MusicPlayer;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.game2.NullScreen;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.sprite.FrameBox;
import com.teltatia.sprite.SpriteFrame;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.particle.ParticleEmitter;
import com.teltatia.render.batch.RenderBatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**
 * The constructor stores the newest screen in the static instance field, so other code reaches the
 * live level through it.
 */
public class MarbleGameScreen extends NullScreen {
	public static MarbleGameScreen instance;
	private AnimationPlayer hudSprites;
	/** 状态
	 * 0 游戏中
	 * 1 暂停
	 * 2 结果画面
	 * 
	 */
	public int state;
	/** 各模式编号
	 * 
	 */
	public int mode;
	/**
	 * False until loadNextAsset has loaded everything, and reset by onShow; every touch handler
	 * returns early while it is false.
	 */
	private boolean running;
	/**
	 * A single StateHolder that every engine of the current level shares; loadLevel replaces it on
	 * each load.
	 */
	public RollEngine.StateHolder rollContext;
	/** 所有路径引擎
	 * 
	 */
	public RollEngine[] engines;
	/** 所有路径
	 * 
	 */
	private  TrackPath[] boardParts;
	/** 发射器
	 * 
	 */
	MarbleShooter shooter;
	/**
	 * A null value tells loadNextAsset that the level is not loaded yet. Frame 0 supplies the
	 * treasure boxes, and frames 0, 2 and 1 are drawn as separate layers in drawBoard.
	 */
	private AnimationPlayer mapSprites;
	public GameScreen game;
	/** 当前暂停按钮
	 * 
	 */
	public FrameBox[] pauseButtons;
	/** 设置按钮
	 * 
	 */
	public FrameBox[] toolbarButtons;
	/** 时间到游戏结束界面按钮
	 * 
	 */
	public FrameBox[] menuButtons;
	/** 游戏结束按钮
	 * 
	 */
	public FrameBox[]  statButtons;
	/** 地图上可刷新宝物的位置
	 * 
	 */
	public FrameBox[] mapTiles;
	/**
	 * Effects queued through addEffect; updateEffects advances them and removes finished ones, and
	 * drawBoard draws them with the caller's offsets.
	 */
	public static Vector<Effect> activeEffects = new Vector<Effect>();
	/**
	 * Drawn by drawEffects using the view's half size as offsets, after the HUD and any panel, so
	 * they sit on top of everything.
	 */
	public static Vector<Effect> pendingEffects = new Vector<Effect>();
	/**
	 * Holds at most one treasure, because updateGame clears the list before adding a new one.
	 */
	public static Vector<TreasureEffect> pickups = new Vector<TreasureEffect>();
	private boolean isNewBest;
	/** 可更新特效
	 * 
	 */
	public static Vector<ParticleEmitter> updatables = new Vector<ParticleEmitter>();
	/** 弹出界面的纵向偏移
	 * 
	 */
	private int[] scrollOffsets = new int[]{-600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, -50, 0, 10, 20, 30, 40, 50, 40, 30, 20, 10, 0};
	/** result显示帧数
	 * 
	 */
	private int animStep;
	/** 游戏是否暂停
	 * 
	 */
	private boolean updatesPaused;
	/**
	 * playLevelMusic checks this to choose the danger track. loadLevel, nextLevel and restartLevel
	 * each reset it to false.
	 */
	public boolean dangerMode;
	/**
	 * Decremented once per updateGame tick. In mode 1 it is the countdown, set to 7200 by setLevel
	 * and restartLevel. In mode 0 it starts at 0 and runs negative.
	 */
	private int timer;
	/**
	 * The bar value actually drawn. drawHud moves it at most 1 point per frame toward the computed
	 * progress, so the bar eases instead of jumping.
	 */
	private float displayedProgress;
	/**
	 * Zero-based play-order number, equal to pageIndex * Config.levelsPerPage + levelIndex. It
	 * indexes Config.levelIds and is shown plus one in the HUD.
	 */
	public int globalLevel;
	/**
	 * Also selects the background track in musicNames and the MapTop sheet name.
	 */
	public int pageIndex;
	private int levelIndex;
	/**
	 * -1 means nothing is selected. onTouchDown sets it, onTapEnd acts only if the release lands
	 * on the same box, and then resets it to -1.
	 */
	private int selectedButton = -1;
	/**
	 * True slides the pause panel in. False slides it out, and drawPausePanel returns to state 0
	 * when the slide-out reaches step 0.
	 */
	private boolean scrollingForward;
	public boolean won;
	/**
	 * Frames counted in state 2 before the result panel appears. setState(2) resets it and sets
	 * the end to 100 after a win or 5 after a loss.
	 */
	public int resultDelay = 0;
	public int resultDelayEnd = 100;
	/**
	 * Direction flag for glowAlpha. Together they form a triangle wave that drawBoard steps once
	 * per frame while a track is rolling.
	 */
	public boolean glowRising = true;
	private AnimationPlayer mapTopSprites;
	public float glowAlpha;
	private AnimationPlayer ballSprites;
	/**
	 * Indexed only by pageIndex, so each page of levels uses the name at its page number.
	 */
	private String[] musicNames = new String[]{"bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1", "bgm_game1", "bgm_game0", "bgm_game0",
			"bgm_game1", "bgm_game0", "bgm_game1", "bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0",
			"bgm_game1", "bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1", "bgm_game1",
			"bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1", "bgm_game1", "bgm_game0", "bgm_game0",
			"bgm_game1", "bgm_game0", "bgm_game1", "bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1"};
	private boolean spareFlag = false;
	/**
	 * Toggled by the right arrow key when cheats are on. While set, drawAt calls shooter.fire() on
	 * every drawn frame.
	 */
	private boolean debugPhysics;
	/**
	 * Three spans per level. Their start and end values are read from Config.spanStarts and
	 * Config.spanEnds at this level's column.
	 */
	public Span[] targets;
	/**
	 * Filled by loadLevel only when Config.rangesFromTables is false, which is also the only case
	 * in which drawBoard reads it. Each entry is a start and end pair.
	 */
	ArrayList<int[]> extraPositions = null;
	/**
	 * Set while a press that began on the pause box is held. drawHud then redraws the pause button
	 * with a grey tint, and onTapEnd clears it.
	 */
	public boolean pressedFlag;
	private AnimationPlayer frogSprites;
	/**
	 * Config row index for this level, taken from Config.levelIds[globalLevel]. It indexes the
	 * per-level tables and builds the Map sheet name.
	 */
	public int levelId;

	/**
	 * Set when a touch starts on the pause box or a pause-panel restart is tapped. It blocks
	 * onTapBegin and onDragBegin, and the next onTouchUp clears it instead of firing a ball.
	 */
	private boolean touchConsumed;
	private boolean flagX;
	private AnimationPlayer treasureSprites;
	private AnimationPlayer pauseSprites;
	/**
	 * Static flag so the result panel calls showInterstitialAd only once per result. nextLevel,
	 * restartLevel and exitToMenu reset it.
	 */
	public static boolean interstitialShown;
	/** 暂停次数，满4次显示插屏广告
	 * 
	 */
	int interstitialCounter ;
	
	/**
	 * Only registers the instance and the host screen. Assets and the level are loaded later by
	 * repeated loadNextAsset calls.
	 */
	public MarbleGameScreen(GameScreen game) {
		instance = this;
		this.game = game;
		this.interstitialCounter = 0;
	}
	/**
	 * The first sheet loadNextAsset loads. Once it is non-null, the next call moves on to the
	 * pause sheet.
	 */
	private AnimationPlayer bombSprites;
	
	/**
	 * One play tick: engines, then shooter, both with a fixed 0.025 step, then particle emitters,
	 * then effect lists, then the timer and treasure spawning. onUpdate runs it only in state 0.
	 */
	private void updateGame() {
		int i;
		for (i = 0; i < engines.length; i++) {
			// The step is fixed rather than taken from frame time, so game speed follows the tick
			// rate. The debug keys X and M change that rate.
			engines[i].update(0.025f);
		}
		shooter.update(0.025f);
		i = 0;
		while (i < updatables.size()) {
			updatables.elementAt(i).step();
			i++;
		}
		updateEffects();
		// Because the timer runs negative in mode 0, the spawn check takes Math.abs, so a treasure
		// appears at -800, -1600 and so on. In mode 1 it first appears at 6400, after 800 ticks
		// down from 7200.
		timer--;
		// 每800帧在随机地图位置刷新宝物
		if(Math.abs(timer)%800 == 0) {
			// Without a level map with treasure boxes there is nowhere to place a pickup, so the
			// spawn is skipped.
			if (mapTiles != null && mapTiles.length > 0) {
			    pickups.clear();
					int index = MathUtil.random(mapTiles.length);
					FrameBox tile = mapTiles[index];
				    // The box index is passed along with the box centre.
				    pickups.add(TreasureEffect.obtain(tile.centerX(), tile.centerY(), index));
			}
		}
	}
	/**
	 * Sums every entry of GameData.storyScores for the leaderboard submission.
	 */
	public static int sumRecords(String category) {
        // drawResult submits this total through the platform when a mode 0 result panel finishes
        // sliding in, whether the round was won or lost.
        int total = 0; // 初始化变量用于累加分值
        for (int i = 0; i < GameData.storyScores.length; i++) {
            total += GameData.storyScores[i]; // 累加分值
        }
        return total;
    }

	/**
	 * Marks the effect paused before queuing it. updateEffects clears the flag when it recycles a
	 * finished effect.
	 */
	public static void addEffect(Effect effect) {
		effect.paused = true;
		activeEffects.add(effect);
	}

	/**
	 * Rebuilds a level from levelId, pageIndex and levelIndex, so setLevel must run first. With
	 * reload true it also reloads the map, map-top and frog sheets. restartLevel passes false to
	 * keep the art. Score data, targets, engines, tracks and shooter are always rebuilt.
	 */
	private void loadLevel(boolean reload) {
		int i;
		if (reload) {
			if (mapSprites != null) {
				mapSprites.release();
				mapSprites = null;
			}

			// levelId is padded to two digits, so level 7 opens Map07 and level 12 opens Map12.
			mapSprites = new AnimationPlayer(GameConfig.resPath + "Map" + (levelId < 10 ? "0" : "") + levelId, true, true);
			mapSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Frame 0's boxes become mapTiles, the candidate spots for treasures in updateGame.
			mapTiles = mapSprites.getFrame(0).copyBoxes();
			if (mapTopSprites != null) {
				mapTopSprites.release();
				mapTopSprites = null;
			}
			mapTopSprites = new AnimationPlayer(GameConfig.resPath + "MapTop" + pageIndex, true, true);
			if (frogSprites != null)
				frogSprites.release();
			frogSprites = new AnimationPlayer(GameConfig.resPath + "frog", true, true);
		}
		MusicPlayer.setLooping("bgm_heart", false);
		GameData.getInstance().reset();
		GameData.starCount = 0;
		// Starting at 100 makes the HUD bar begin full and ease down to the real progress.
		this.displayedProgress = 100.0f;
		this.dangerMode = false;
		this.targets = new Span[3];
		for (i = 0; i < this.targets.length; i++) {
			this.targets[i] = new Span();
			this.targets[i].start = Config.spanStarts[i][levelId];
			this.targets[i].end = Config.spanEnds[i][levelId];
		}
		LevelLoader levelLoader = new LevelLoader();
		// Uses levelId rather than globalLevel. For example, if levelsPerPage were 12, levelId 27
		// would load slot 3 of group 2.
		levelLoader.setLevel(levelId / Config.levelsPerPage, levelId % Config.levelsPerPage);
		// Unlike the per-level tables indexed by levelId, the speed table is indexed by play
		// order, pageIndex * levelsPerPage + levelIndex.
		Ball.setSpeedUnit(Config.speedUnits[Config.levelsPerPage * pageIndex + levelIndex]);
		ScoreEffect scoreEffect = new ScoreEffect();
		BallSpawner spawner = new BallSpawner();
		this.rollContext = new RollEngine.StateHolder();
		RollEngine.SpawnCounter spawnCounter = levelLoader.createSpawnCounter();
		int trackCount = levelLoader.count();
		this.engines = new RollEngine[trackCount];
		this.boardParts = new TrackPath[trackCount];
		// The shooter is created before the engines because each engine receives it in its
		// constructor.
		this.shooter = levelLoader.createShooter(this);
		for(int o = 0;o<boardParts.length;o++) {
			boardParts[o] =  levelLoader.trackAt(o);
		}
		for (i = 0; i < this.engines.length; i++) {
			// Every engine gets its own track, but all of them share one score effect, spawner,
			// state holder and spawn counter. Each track then gets a back-reference to its engine.
			this.engines[i] = new RollEngine(this.boardParts[i], this.shooter, scoreEffect, spawner, this.rollContext, spawnCounter);
			// 设置路径引擎
			this.boardParts[i].setEngine(this.engines[i]);
		}

		if (!Config.rangesFromTables) {
			TrackPath[] parts = this.boardParts;
			for (TrackPath part : parts) {
				// Each pass replaces the list, so after the loop it holds the gap ranges of the
				// last track. drawBoard draws those on every engine.
				this.extraPositions = part.getGapRanges();
			}
		}
		shooter.animateBounce();
	}

	/**
	 * Draws the board in layers, back to front: map frame 0, track markers, end markers, danger
	 * glow and balls; then map frame 2, trails, ranges and decorations; then map frame 1, end
	 * caps, map top, shooter, emitters, effects and pickups. The per-level horizontal shift
	 * applies only between each translate pair.
	 */
	private void drawBoard(RenderBatch batch, float dx, float dy) {
		int offsetX =  Config.mapShiftX[levelId];
		batch.translate(offsetX,0);
		mapSprites.getFrame(0).drawCentered(batch);
		batch.translate(-offsetX, 0);
		int engineCount = this.engines.length;
		for (int i=0;i<engineCount;i++) {
			int pointCount = this.engines[i].track.points.size();
			int index = 0;
			while (index < pointCount) {
				float[] pos = this.engines[i].track.points.get(index);
				// A marker goes on every 10th track point. Each point is an array of x, y and an
				// angle, and the angle is used as rotation.
				pauseSprites.getFrame(Config.markerFrames[levelId]).drawRotated(batch, pos[0], pos[1], pos[2], false, 1, 1);
				index+=10;
			}
			int otherCount = this.engines.length;
			// This loop sits inside the per-engine loop, so with n tracks each frame-28 end marker
			// is drawn n times. It reads the second-to-last point, so every track needs at least
			// two points.
			for (int j=0;j<otherCount;j++) {
                int size = this.engines[j].track.points.size();
                float[] pos2 =  this.engines[j].track.points.get(size - 2);
				pauseSprites.getFrame(28).drawRotated(batch, pos2[0], pos2[1], 0.0f+pos2[2], false, 1, 1);
            }
			// The danger glow covers only tracks whose rolling flag is set.
			if (this.engines[i].track.rolling) {
				// The glow covers the path from crawlFraction to the end, for example 0.8
				// of 500 points starts at point 400.
				int glowStart = (int) (pointCount * GameData.crawlFraction);
				// Rises 0.082 per frame, about 13 frames to full, then falls 0.041 per frame,
				// about 25 frames back to zero.
				if (glowRising) {
					glowAlpha += 0.082f;
					if (glowAlpha >= 1.0f) {
						glowAlpha = 1.0f;
						glowRising = false;
					}
				} else {
					glowAlpha -= 0.041f;
					if (glowAlpha <= 0.0f) {
						glowAlpha = 0.0f;
						glowRising =true ;
					}
				}
				// One glow sprite every 60 points. For example, glowStart 400 on a 500-point track
				// draws at 400, 460 and 520 is skipped.
				int k = glowStart;
				while (k < pointCount) {
					float[] pos3 = this.engines[i].track.points.get(k);
					// Additive blending with a red pass, then a white pass, at half scale. Colour
					// and blend are reset after each sprite so later draws are unaffected.
					batch.setAdditive(true);
					batch.setColor(1.0f, 0.0f, 0.0f, glowAlpha);
					ballSprites.getFrame(0).drawRotated(batch, pos3[0], pos3[1], pos3[2] + 180.0f, false, 0.5f, 0.5f);
					batch.setColor(1.0f, 1.0f, 1.0f, glowAlpha);
					ballSprites.getFrame(0).drawRotated(batch, pos3[0], pos3[1], pos3[2] + 180.0f, false, 0.5f, 0.5f);
					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					batch.setAdditive(false);
					k += 60;
				}
			}
			// Balls are drawn after the glow so they appear above it.
			this.engines[i].renderBalls(batch);
		}
		
		batch.translate(offsetX, 0);
		mapSprites.getFrame(2).drawCentered(batch);
		batch.translate(-offsetX, 0);
		for(int k = 0; k < this.engines.length; k++) {
			this.engines[k].renderTrail(batch);
		}
		for (int i=0;i<this.engines.length;i++) {
			if (Config.rangesFromTables) {
				// In table mode each level has up to three ranges, and a row is skipped when its
				// end is 0 or less.
				if (Config.rangeEnds[0][levelId] > 0) {
					this.engines[i].renderRange(batch, Config.rangeStarts[0][levelId], Config.rangeEnds[0][levelId]);
				}
				if (Config.rangeEnds[1][levelId] > 0) {
					this.engines[i].renderRange(batch,Config.rangeStarts[1][levelId], Config.rangeEnds[1][levelId]);
				}
				if (Config.rangeEnds[2][levelId] > 0) {
					this.engines[i].renderRange(batch,Config.rangeStarts[2][levelId],Config.rangeEnds[2][levelId]);
				}
			} else {
				// Relies on extraPositions, which loadLevel fills in exactly this case, when
				// rangesFromTables is false.
				for (int j =0;j<this.extraPositions.size();j++) {
					this.engines[i].renderRange(batch, this.extraPositions.get(j)[0], this.extraPositions.get(j)[1]);
				}
			}
		}

        batch.translate(offsetX, 0);
        // Per-level decoration row: index 0 is the pause-sheet frame (0 means none), index 1 an
        // extra angle, and index 2 the track point it sits on.
        if (Config.decorations[levelId][0] != 0) {
        	int count = this.engines.length;
			for (int i=0;i<count;i++) {
                        float[] pos = this.engines[i].track.points.get(Config.decorations[levelId][2]);
                        pauseSprites.getFrame(Config.decorations[levelId][0]).drawRotated(batch, pos[0], pos[1],Config.decorations[levelId][1]+ pos[2],  false,1, 1);
            }
        }
		mapSprites.getFrame(1).drawCentered(batch);
		int endCount = engines.length;
		for (int j=0;j<endCount;j++) {
			float[] pos7 = engines[j].track.points.get(engines[j].track.points.size() - 2);
			pauseSprites.getFrame(29).drawRotated(batch, pos7[0], pos7[1], 0.0f+pos7[2], false,1, 1);
        }
		// On page 2 the map top is drawn inside the shifted region. On other pages it is drawn
		// after the shift is undone.
		if(pageIndex == 2) {
			mapTopSprites.getFrame(0).drawRotated(batch, GameState.halfWidth, GameState.halfHeight, 0, false, 1, 1);
		}

		batch.translate(-offsetX, 0);
		if(pageIndex != 2) {
			mapTopSprites.getFrame(0).drawRotated(batch, GameState.halfWidth, GameState.halfHeight, 0, false,1, 1);
		}

		// Only pages 0 and 1 draw this sprite under the shooter origin.
		if(pageIndex == 0 || pageIndex == 1) {
			ballSprites.getSequence(12).frames[0].drawAt(batch, MarbleShooter.originX, MarbleShooter.originY);
		}
		// With multiTarget on and neither drag axis active, frame 30 marks both the anchor point
		// and the current touch point.
		if(!MarbleShooter.horizontalDrag && !MarbleShooter.verticalDrag && MarbleShooter.multiTarget) {
			this.frogSprites.getFrame(30).drawRotated(batch, MarbleShooter.anchorX, MarbleShooter.anchorY,  0, true, 1, 1);
			this.frogSprites.getFrame(30).drawRotated(batch, MarbleShooter.touchX, MarbleShooter.touchY, 0, true, 1, 1);
		}

		this.shooter.render(batch);
		int k = 0;
		// Emitters, effects and pickups are drawn last with the caller's offsets, so they appear
		// above the board and the shooter.
		while (k < updatables.size()) {
			updatables.elementAt(k).drawAt(batch, dx,dy);
			k++;
		}
		for(int j = 0; j < activeEffects.size(); j++) {
			activeEffects.elementAt(j).draw(batch, dx, dy);
		}
		for(int j = 0; j < pickups.size(); j++) {
			pickups.get(j).draw(batch, dx, dy);
		}
	}

	/**
	 * drawAt calls this after the HUD and any panel, so these effects cover everything.
	 */
	private void drawEffects(RenderBatch batch) {
		for(int i = 0; i < pendingEffects.size(); i++){
			pendingEffects.elementAt(i).draw(batch, GameState.viewHalfWidth, GameState.viewHalfHeight);
		}

	}

	/**
	 * Runs in two phases. First it counts resultDelay up each frame, and on the frame it reaches
	 * the end it computes stars, saves and plays the outcome sound exactly once. After that it
	 * slides in the result panel using scrollOffsets and draws stars, buttons and either the stats
	 * (mode 0) or the top scores (mode 1).
	 */
	private void drawResult(RenderBatch batch) {
		if(this.resultDelay >= resultDelayEnd) {
			// 如果广告没显示，显示广告
			if(!interstitialShown) {
				MarbleGame.instance.platform.showBannerAd(false);
				MarbleGame.instance.platform.showInterstitialAd();
				interstitialShown = true;
			}
			// The backdrop darkens as the panel slides in. With 23 offsets, animStep stops at 22,
			// so alpha reaches 0.75 * 22 / 23, about 0.72.
			batch.setColor(0.0f, 0.0f, 0.0f, 0.75f * this.animStep / this.scrollOffsets.length);
			batch.fillRect(-160.0f, -160.0f, 1280.0f, 1440.0f);
			batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			// The offsets run from -600 up to +50 and back to 0, so the panel drops in, overshoots
			// slightly and settles.
			if (animStep < scrollOffsets.length - 1) {
				animStep++;
			}
			// Box roles: 0 to 2 are star slots, 3 is the win or lose banner, 4 onward are buttons,
			// and 7 (stats) or 6 (scores) anchor the text.
			FrameBox[] boxes = mode == 1 ? menuButtons : statButtons;
			hudSprites.getFrame(20).drawAt(batch, GameState.halfWidth, (float) GameState.halfHeight + scrollOffsets[animStep]);
 			if(this.won) {
 				hudSprites.getFrame(26).drawAt(batch, boxes[3].centerX(), boxes[3].centerY() + scrollOffsets[animStep]);
			} else {
				// 失败！
				hudSprites.getFrame(27).drawAt(batch,boxes[3].centerX(), boxes[3].centerY() + scrollOffsets[animStep]);

			}
			int i = 0;
			while (i < 3) {
				hudSprites.getFrame(18).drawAt(batch,boxes[i].centerX(), boxes[i].centerY() + scrollOffsets[animStep]);
				i++;
			}
			int star = 0;
			while (star < GameData.starCount) {
				// Fills as many slots as starCount, up to 3.
				hudSprites.getFrame(19).drawAt(batch, boxes[star].centerX(), boxes[star].centerY() + scrollOffsets[animStep]);
				star++;
			}
			int button = 4;
			// Buttons 4 and 5 are always shown. Button 6 (next level) appears only after a mode 0
			// win.
			while (button < ((won && mode == 0) ? 7 : 6)) {
				float cx = boxes[button].centerX();
				float cy = boxes[button].centerY() + scrollOffsets[animStep];
				if (this.selectedButton == button) {
					// Button n uses frame n + 17, so 4, 5 and 6 map to 21, 22 and 23. The selected
					// one is drawn a second time blended as a highlight.
					hudSprites.getFrame(button + 21 - 4).drawAt(batch, cx, cy);
					hudSprites.getFrame(button + 21 - 4).drawAtBlended(batch, cx, cy, true);
				} else {
					hudSprites.getFrame(button + 21 - 4).drawAt(batch, cx, cy);
				}
				button++;
			}
			if (mode != 1) {
				float top = boxes[7].y - 10.0f + scrollOffsets[animStep];
				GameScreen.drawTwoColorText(batch, "Max Combo x " + GameData.getInstance().maxCombo, boxes[7].x, top, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, GameData.getInstance().maxCombo * 2 + " Pt", boxes[7].labelX(), top, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, "Max Chain x " + GameData.getInstance().maxChain, boxes[7].x, top + 25.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, GameData.getInstance().maxChain * 1 + " Pt", boxes[7].labelX(), top + 25.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, "Gap x " + GameData.getInstance().gapCount, boxes[7].x, top + 50.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, GameData.getInstance().gapCount * 3 + " Pt", boxes[7].labelX(), top + 50.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
				// Worked example: max combo 10, max chain 5 and 2 gaps give 20 + 5 + 6 = 31 points
				// and 62 coins.
				int total = (GameData.getInstance().maxCombo * 2) + (GameData.getInstance().maxChain * 1) + (GameData.getInstance().gapCount * 3);
				GameScreen.drawTwoColorText(batch, "Total Points ", boxes[7].x, top + 75.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, "" + total + " Pt", boxes[7].labelX(), top + 75.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, "Get Coins ", boxes[7].x, top + 100.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
				GameScreen.drawTwoColorText(batch, (total * 2) + " Coins", boxes[7].labelX(), top + 100.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
				// animStep rises by one per frame from 0 and stops at 22, so it equals 21 on
				// exactly one frame per result display. That frame grants coins, saves and submits
				// the score a single time.
				if(animStep == scrollOffsets.length - 2 && mode == 0) {
					MainScreen.instance.coins += total * 2;
					MainScreen.instance.saveProgress();
					MarbleGame.instance.platform.submitScore(MarbleGameScreen.sumRecords("0"));
				}
				return;
			}
			// Mode 1 lists the level's three stored best scores from challengeScores, three
			// entries per levelId, plus the run total after a win.
			float labelX = 30.0f + boxes[6].x;
			float valueX = boxes[6].labelX();
			float top = 10.0f + boxes[6].y + scrollOffsets[animStep];
			GameScreen.drawTwoColorText(batch, Labels.topRankLabels[0], labelX, top, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
			GameScreen.drawTwoColorText(batch, Labels.topRankLabels[1], labelX, top + 25.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
			GameScreen.drawTwoColorText(batch, Labels.topRankLabels[2], labelX, top + 50.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
			if (won) {
				//总分
				GameScreen.drawTwoColorText(batch, Labels.scoreLabel, labelX, top + 75.0f, 24, 16762714, 5843225, GameState.fontSmall.forSize(24));
			}
			GameScreen.drawTwoColorText(batch, "" + GameData.challengeScores[levelId * 3], valueX, top, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
			GameScreen.drawTwoColorText(batch, "" + GameData.challengeScores[levelId * 3 + 1], valueX, top + 25.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
			GameScreen.drawTwoColorText(batch, "" + GameData.challengeScores[levelId * 3 + 2], valueX, top + 50.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
			if (won) {
				GameScreen.drawTwoColorText(batch, "" + GameData.getInstance().scoreTotal, valueX, top + 75.0f, 20, 16762714, 5843225, GameState.fontSmall.forSize(24));
			}
		} else {
			// Counting up from the value setState(2) reset it to. The equality test below makes
			// the block run once.
			this.resultDelay++;
			if(resultDelay == resultDelayEnd) {
				// In mode 1 computeStars decides won here, before the sound is chosen.
				this.computeStars();
				game.board.saveProgress();
				if(this.won) {
					SoundPlayer.play("vic");
				}else {
					SoundPlayer.play("fail");
				}
			}
		}
	}
	
	/**
	 * Draws the HUD and, in mode 1, also updates star state and ends the round when the clock runs
	 * out. drawAt calls it in every drawn state, so these side effects run once per drawn frame.
	 */
	private void drawHud(RenderBatch batch){
		hudSprites.getFrame(0).drawCenterPlain(batch);
		float progress = 100.0f;
		// In mode 1 progress is the share of the current star band. For example, with thresholds
		// 1000, 2000 and 3000, a score of 1500 and 1 star: (1501 - 1000) * 100 / 1000 = 50, using
		// integer division.
		if (mode == 1) {
			// No stars yet: score as a percentage of the first threshold.
			if (GameData.starCount == 0) {
				progress = (GameData.getInstance().scoreTotal * 100) / Config.levelThresholds[GameData.starCount][levelId];
			} else if (GameData.starCount <= 0 || GameData.starCount >= 3) {
				progress = 100.0f;
			} else {
				progress = ((GameData.getInstance().scoreTotal + 1) - Config.levelThresholds[GameData.starCount - 1][levelId]) * 100 / (Config.levelThresholds[GameData.starCount][levelId] - Config.levelThresholds[GameData.starCount - 1][levelId]);
			}
			if (progress > 100.0f) {
				progress = 100.0f;
			}
			// The per-level best star count in challengeStars is only ever raised here, never lowered.
			if (GameData.getInstance().scoreTotal > Config.levelThresholds[2][levelId]) {
				if (GameData.challengeStars[levelId] < 3) {
					GameData.challengeStars[levelId] = 3;
				}
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[1][levelId]) {
				if (GameData.challengeStars[levelId] < 2) {
					GameData.challengeStars[levelId] = 2;
				}
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[0][levelId] && GameData.challengeStars[levelId] < 1) {
				GameData.challengeStars[levelId] = 1;
			}
		}
		// The final target is the lowest of that value and every engine's own progress. In mode 0
		// this is just the minimum over the engines.
		int i = 0;
		while (i < engines.length) {
			progress = Math.min(progress, this.engines[i].progress());
			i++;
		}
		// Eases by one point per frame. Dropping from 100 to 40 takes 60 frames.
		if (this.displayedProgress < progress) {
			this.displayedProgress = this.displayedProgress + 1.0f;
			if (this.displayedProgress > progress) {
				this.displayedProgress = progress;
			}
		} else if (this.displayedProgress > progress) {
			this.displayedProgress = this.displayedProgress - 1.0f;
			if (this.displayedProgress < progress) {
				this.displayedProgress = progress;
			}
		}
		float shown = this.displayedProgress;
		FrameBox box;
		//progress
		if (GameData.isWide) {
			box = hudSprites.getFrame(0).boxes[2];
			batch.clipRect(GameState.viewWidth - (box.y + GameState.halfWidth) - box.width, box.x + GameState.halfHeight, box.width, box.height * shown / 100.0f);
		}else{
			box = pauseButtons[2];
			batch.clipRect(box.x, box.y, box.height * shown / 100.0f, box.width + 200.0f);
		}
		hudSprites.getFrame(16).drawCenterPlain(batch);
		batch.endClip();
		// Integer percentage of bonus frames left. bonusFrames must not be zero.
		int bonusPercent = (GameData.getInstance().bonusFramesLeft * 100) / GameData.getInstance().bonusFrames;
		if (GameData.isWide) {
			box = hudSprites.getFrame(0).boxes[2];
			batch.clipRect(GameState.viewWidth-(box.y+GameState.halfWidth)-box.width, box.x+GameState.halfHeight, box.width, bonusPercent * box.height / 100.0f);
		} else {
			box = this.pauseButtons[2];
			batch.clipRect(box.x, box.y, bonusPercent * box.height / 100.0f, box.width + 200.0f);
		}
		hudSprites.getFrame(16).drawCenteredBlended(batch,true);
		batch.endClip();
		// From 90 upward the marker's last scale argument is (100 - shown) / 10: 1 at 90, 0.5 at
		// 95, 0 at 100, so it shrinks away as the bar fills.
		if(shown < 90.0f) {
			SpriteFrame frame = hudSprites.getFrame(17);
			float left = pauseButtons[2].x;
			frame.drawAt(batch, shown * pauseButtons[2].height / 100.0f + left, this.pauseButtons[2].centerY());
		}else {
			hudSprites.getFrame(17).drawRotated(batch, pauseButtons[2].x + pauseButtons[2].height * shown / 100.0f, this.pauseButtons[2].centerY(), 0.0f, true, 1.0f, (100.0f - shown) * 1.0f / 10.0f);
		}
		if(mode == 1) {
			// The timer counts frames at 40 per second. 7200 shows "03: 00", and 2399 shows "00:
			// 59".
			int minutes = timer / 40 / 60;
			int seconds = timer / 40 % 60;
			String timeText = (minutes < 10 ? "0" : "") + minutes + ": " + (seconds < 10 ? "0" : "") + seconds;
			GameScreen.drawText(batch, timeText, this.pauseButtons[2].centerX(), this.pauseButtons[2].centerY() - 2.0f, 3, 16777215, GameState.fontLarge.forSize(18));
			// Both parts read zero once the timer is below 40, so the round ends at that point.
			// onLevelFailed reaches the same path in mode 1 by zeroing the timer.
			if(minutes <= 0 && seconds <= 0) {
				setState(2);
			}
		}
		
		// Each threshold crossed raises starCount one time with a sound and a popup; dropping
		// below the first threshold resets it to 0.
		if(mode == 1) {
			if (GameData.getInstance().scoreTotal > Config.levelThresholds[2][levelId]) {
				if (GameData.starCount < 3) {
					GameData.starCount = 3;
					// The three branches differ only in the popup x offset and listener class.
					// Only the two-star and one-star branches play the sound directly here.
					addEffect(PauseEffect.obtain(30.0f + (100.0f + pauseButtons[1].x), pauseButtons[1].centerY()).setListener(new StarAddSoundListener1(this)));
					
					addEffect(ScorePopup.obtain("S U P E R !", 16777215, GameState.halfWidth, GameState.halfHeight).setListener(new BoardUpdateListener1(this)));
				}
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[1][levelId]) {
				if (GameData.starCount < 2) {
					GameData.starCount = 2;
					SoundPlayer.play("staradd");
					addEffect(PauseEffect.obtain(80.0f + pauseButtons[1].x, pauseButtons[1].centerY()).setListener(new StarAddSoundListener2(this)));
					
					addEffect(ScorePopup.obtain("S U P E R !", 16777215, GameState.halfWidth, GameState.halfHeight).setListener(new BoardUpdateListener2(this)));
				}
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[0][levelId]) {
				if (GameData.starCount < 1) {
					GameData.starCount = 1;
					SoundPlayer.play("staradd");
					
					addEffect(PauseEffect.obtain(30.0f + pauseButtons[1].x, pauseButtons[1].centerY()).setListener(new StarAddSoundListener3(this)));
					
					addEffect(ScorePopup.obtain("S U P E R !", 16777215, GameState.halfWidth, GameState.halfHeight).setListener(new BoardUpdateListener3(this)));
				}
			} else {
				// Below the first threshold the live star count drops back to 0.
				GameData.starCount = 0;
			}
		}
		// Mode 0 shows the stored best stars for the level. Mode 1 shows the stars earned so far
		// in this run.
		int crystalCount = mode == 0 ? GameData.storyStars[levelId] : GameData.starCount;
		for(int j=0;j<3;j++){
			// Three empty slots 34 pixels apart, with filled frames drawn over as many of them as
			// needed.
			hudSprites.getFrame(18).drawAt(batch, 24.5f + (pauseButtons[1].x + j * 34.0f), this.pauseButtons[1].centerY());
		}
		for(int j = 0;j < crystalCount;j++) {
			hudSprites.getFrame(19).drawAt(batch, 25.0f + (pauseButtons[1].x + j * 34.0f), this.pauseButtons[1].centerY());
		}
		// Shown level is globalLevel + 1, padded to two digits, so globalLevel 4 reads "05". The
		// 7.5 shift is dropped once the number has three digits.
		String levelPrefix = this.globalLevel + 1 < 10 ? "0" : "";
		float levelShift = this.globalLevel >= 99 ? 0.0f : 7.5f;
		GameScreen.drawText(batch, levelPrefix + (this.globalLevel + 1), levelShift + pauseButtons[0].x, pauseButtons[0].centerY(), 6, 16777215, GameState.fontLarge.forSize(30));
		GameScreen.drawText(batch, "" + GameData.getInstance().getScore(), pauseButtons[3].x, pauseButtons[3].centerY(), 6, 16777215, GameState.fontLarge.forSize(30));
		hudSprites.getFrame(24).drawCenterPlain(batch);
		
		// Redrawing the same frame with a grey tint gives feedback while the pause button is held.
		if (pressedFlag) {
			batch.setColor(0.5f, 0.5f, 0.5f, 1);
			hudSprites.getFrame(24).drawCenterPlain(batch);
			batch.setColor(1f, 1f, 1f, 1f);
		}
	}
	
	/**
	 * Acts only in mode 1. It sets starCount and won from the final score, raises the stored best
	 * stars, and after a win merges the score into the level's top three. drawResult calls it once
	 * when the result delay ends.
	 */
	public void computeStars() {
		int i = 0;
		if (mode == 1) {
			if (GameData.getInstance().scoreTotal > Config.levelThresholds[2][levelId]) {
				GameData.starCount = 3;
				if (GameData.challengeStars[levelId] < 3) {
					GameData.challengeStars[levelId] = 3;
				}
				this.won = true;
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[1][levelId]) {
				GameData.starCount = 2;
				if (GameData.challengeStars[levelId] < 2) {
					GameData.challengeStars[levelId] = 2;
				}
				this.won = true;
			} else if (GameData.getInstance().scoreTotal > Config.levelThresholds[0][levelId]) {
				GameData.starCount = 1;
				if (GameData.challengeStars[levelId] < 1) {
					GameData.challengeStars[levelId] = 1;
				}
				this.won = true;
			} else {
				GameData.starCount = 0;
				this.won = false;
			}
			this.isNewBest = false;
			if (this.won) {
				// 本局分数与前三名一起降序排列，保留前三
				int[] scores = {GameData.getInstance().scoreTotal, GameData.challengeScores[levelId * 3], GameData.challengeScores[levelId * 3 + 1], GameData.challengeScores[levelId * 3 + 2]};
				// A descending selection sort over four values keeps the best three. For example,
				// a score of 1500 against records 2000, 1200 and 800 stores 2000, 1500 and 1200.
				for (int a = 0; a < scores.length; a++) {
					for (int b = a + 1; b < scores.length; b++) {
						int first = scores[a];
						int second = scores[b];
						// Equal values are swapped too, which leaves the order unchanged.
						if (first <= second) {
							scores[a] = second;
							scores[b] = first;
						}
					}
				}
				for (; i < 3; i++) {
					GameData.challengeScores[levelId * 3 + i] = scores[i];
				}
				return;
			}
			// A lost round leaves the records: its score is below the star scores that seed them.
			for (; i < 3; i++) {
				if (GameData.getInstance().scoreTotal > GameData.challengeScores[levelId * 3 + i]) {
					this.isNewBest = true;
				}
			}
			return;
		}
	}

	/**
	 * Slides the pause panel in or out by one scrollOffsets step per frame while the backdrop
	 * fades with the step.
	 */
	private void drawPausePanel(RenderBatch batch) {
		batch.setColor(0.0f, 0.0f, 0.0f, 0.75f * (((float) animStep) / scrollOffsets.length));
		batch.fillRect(-160.0f, -160.0f, 1280.0f, 1440.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (scrollingForward && animStep < scrollOffsets.length - 1) {
			animStep++;
        } else if(!scrollingForward && animStep > 0){
			animStep--;
		}
        // Closing the pause panel finishes only here. The state goes back to 0 once the slide-out
        // reaches step 0, so drawing must continue for that to happen.
        if(!scrollingForward && animStep == 0) {
			this.setState(0);
		}else {
			hudSprites.getFrame(1).drawAt(batch, GameState.halfWidth, GameState.halfHeight + (float)scrollOffsets[animStep]);
			// Six toolbar boxes. A selected box uses frame i + 8, box 3 shows the sound state, and
			// box 5 shows the music state. Box 4 is drawn only when selected, and onTouchDown
			// never selects it.
			for(int i = 0; i < 6; i++){
                FrameBox b = toolbarButtons[i];
                float cx = b.centerX();
                float cy = b.centerY() + (float)scrollOffsets[animStep];
                if (selectedButton == i) {
                    hudSprites.getFrame(i + 8).drawAt(batch, cx, cy);
                } else {
                	 if (i == 3) {
                		if (GameState.soundOn) {
                			hudSprites.getFrame(5).drawAt(batch, cx, cy);//音效开
                		} else {
                			hudSprites.getFrame(14).drawAt(batch, cx, cy);//音效关
                		}
                	} else if (i == 5) {
                		if (GameData.musicOn) {
                			hudSprites.getFrame(7).drawAt(batch, cx, cy);//音乐开
                		} else {
                			hudSprites.getFrame(15).drawAt(batch, cx, cy);//音乐关
                		}
                	}else if(i != 4){
                    	// Boxes 0, 1 and 2 use frames 2, 3 and 4.
                    	hudSprites.getFrame(i + 2).drawAt(batch, cx, cy);
                    }
                }
            }
        }
	}
	
	/** 下关
	 * 
	 */
	private void nextLevel() {
		// After the last slot on a page, moves to slot 0 of the next page.
		if (levelIndex < Config.levelsPerPage - 1) {
			setLevel(pageIndex, levelIndex + 1, this.mode);
		} else {
			pageIndex++;
			levelIndex = 0;
			setLevel(pageIndex, levelIndex, this.mode);
		}
		// loadLevel reads the indices that setLevel just wrote, so the order matters. The art is
		// reloaded because the map changes.
		loadLevel(true);
		setState(0);
		stopLevelMusic();
		this.dangerMode = false;
		playLevelMusic();
		// Allows the next result panel to show its interstitial again.
		interstitialShown = false;
	}
	/** 上关
	 * 
	 */
	private void previousLevel() {
		if (levelIndex > 0) {
			setLevel(pageIndex, levelIndex - 1, this.mode);
		} else {
			pageIndex--;
			levelIndex = Config.levelsPerPage - 1;
			setLevel(pageIndex, levelIndex, this.mode);
		}
		loadLevel(true);
		setState(0);
	}
	/** 再次挑战
	 * 
	 */
	private void restartLevel() {
		// Resets the clock for the current mode and rebuilds the level without reloading art.
		this.timer = mode == 1 ? 7200 : 0;
		loadLevel(false);
		setState(0);
		stopLevelMusic();
		this.dangerMode = false;
		playLevelMusic();
		interstitialShown = false;
	}

	/**
	 * Applies the same pass to all three lists. A finished effect is recycled, unpaused and
	 * removed, and i steps back so the element that shifted into its slot is not skipped. For
	 * example, removing index 2 moves the old index 3 into slot 2, and the loop visits it next.
	 */
	private void updateEffects() {
		for(int  i = 0; i < activeEffects.size(); i++) {
			Effect effect = activeEffects.elementAt(i);
			if (effect.finished) {
				// 回收对象
				effect.recycle();
				effect.paused = false;
				activeEffects.removeElement(effect);
				i--;
			} else {
				effect.update();
			}
		}
		for(int  i = 0; i < pickups.size(); i++) {
			Effect effect = pickups.elementAt(i);
			if (effect.finished) {
				effect.recycle();
				effect.paused = false;
				pickups.removeElement(effect);
				i--;
			} else {
				effect.update();
			}
		}
		for(int i = 0; i < pendingEffects.size(); i++) {
			Effect effect = pendingEffects.elementAt(i);
			if (effect.finished) {
				effect.recycle();
				effect.paused = false;
				pendingEffects.removeElement(effect);
				i--;
			} else {
				effect.update();
			}
		}
	}
	/**
	 * Update used in the result state: emitters and effects keep running while the engines and
	 * shooter stay frozen.
	 */
	private void updateAllEffects() {
		int i = 0;
		while (i < updatables.size()) {
			updatables.elementAt(i).step();
			i++;
		}
		updateEffects();
	}

	/**
	 * Releases the map sheets, clears engine tweens, drops the engines, empties the static lists
	 * and releases the pools of every effect type shown. The other sheets stay loaded, so after
	 * onShow the next loadNextAsset goes straight to loadLevel because mapSprites is null.
	 */
	@Override
	public void onHide() {
		mapSprites.release();
		mapSprites = null;
		mapTopSprites.release();
		mapTopSprites = null;
		int e = 0;
		while (e < this.engines.length) {
			this.engines[e].clearTweens();
			this.engines[e] = null;
			e++;
		}
		this.engines = null;
		// These lists are static and outlive this screen, so they must be emptied here.
		activeEffects.clear();
		pickups.clear();
		pendingEffects.clear();
		updatables.clear();
		// 清空道具
		TextEffect.releaseAll();
		SpriteAnimation.releaseAll();
		BallEffect.releaseAll();
		TreasureEffect.releaseAll();
		OrbitEffect.releaseAll();
		FloatingText.releaseAll();
		PauseEffect.releaseAll();
		Collectible.releaseAll();
		ScorePopup.releaseAll();
		this.stopLevelMusic();
	}
	
	/** 宽屏时把触摸坐标转换到竖屏坐标
	 * 
	 */
	public void transformTouch(float touchX, float touchY) {
        // Writes the result into touchPoint instead of returning it, and callers read it
        // immediately. It swaps the centre offsets, then maps (x, y) to (y, screenHeight - x). For
        // example, with half sizes 400 and 240 and screenHeight 800, the touch (400, 240) becomes
        // (400, 560).
        this.touchPoint[0] = (touchX - GameState.halfWidth) + GameState.halfHeight;
        this.touchPoint[1] = (touchY - GameState.halfHeight) + GameState.halfWidth;
        float x = this.touchPoint[0];
        float y = this.touchPoint[1];
        this.touchPoint[0] = y;
        this.touchPoint[1] = GameState.screenHeight - x;
    }

	@Override
	public void onTouchDown(float x, float y, int pointer) {
		if (this.running) {
			if (GameData.isWide) {
				transformTouch(x, y);
				x = this.touchPoint[0];
				y = this.touchPoint[1];
			}
			int index;
			// On touch down only selection happens; every action runs on release in onTapEnd.
			if (this.state == 0) {
				if (pauseButtons[4].contains(x, y)) {
					this.pressedFlag = true;
					touchConsumed = true;
				}
			} else if (this.state == 1) {
				index = 0;
				while (index < this.toolbarButtons.length) {
					if (this.toolbarButtons[index].contains(x, y) && index != 4) {
						this.selectedButton = index;
					}
					index++;
				}
			} else if (this.state == 2) {
				FrameBox[] boxes = mode == 1 ? menuButtons : statButtons;
				// index is reused as the exclusive upper bound of the result buttons, matching
				// drawResult.
				index = ((won && mode == 0) ? 7 : 6);
				for (int j = 4; j < index; j++) {
					if (boxes[j].contains(x, y)) {
						this.selectedButton = j;
					}
				}
			}
		}
	}

	/**
	 * Maps play order to a config row through Config.levelIds, so play order and table rows can
	 * differ. Mode 1 also restarts the 7200-frame clock.
	 */
	public void setLevel(int section, int offset, int mode) {
		this.pageIndex = section;
		this.levelIndex = offset;
		this.globalLevel = (this.pageIndex * Config.levelsPerPage) + this.levelIndex;
		this.levelId = Config.levelIds[globalLevel];
		this.mode = mode;
		if(this.mode == 1) {
			this.timer =  7200;
		}
	}


	@Override
	public void drawAt(RenderBatch batch,float dx,float dy){
			// Each state draws the board and HUD first. State 1 adds the pause panel and state 2
			// the result panel. State 4 draws like state 0, and any other state draws nothing.
			switch (state) {
			case 0:
				drawBoard(batch,dx,dy);
				drawHud(batch);
				drawEffects(batch);
			break;
			case 1:
				drawBoard(batch,dx,dy);
				drawHud(batch);
				drawPausePanel(batch);
				drawEffects(batch);
		 	break;
			case 2:
				drawBoard(batch,dx,dy);
				drawHud(batch);
				drawResult(batch);
				drawEffects(batch);
			break;
			case 4: {
				drawBoard(batch,dx,dy);
				drawHud(batch);
				drawEffects(batch);
				break;
			}
			default:
				break;
		}
		// Debug auto-fire runs once per drawn frame.
		if (debugPhysics) {
			shooter.fire();
		}
	}
	@Override
	public void onShow() {
		// Stops input and makes loadNextAsset run its load sequence again.
		this.running = false;
	}
	@Override
	public void onTapEnd(float x, float y, int pointer) {
		if (this.running) {
			if (GameData.isWide) {
				transformTouch(x, y);
				x = this.touchPoint[0];
				y = this.touchPoint[1];
			}
			// Opens the pause panel only if the press began on the pause box, so a drag onto it
			// does not open the panel.
			if (this.state == 0) {
				if (pauseButtons[4].contains(x, y) && this.pressedFlag) {
					scrollingForward = true;
					animStep = 0;
					setState(1);//显示暂停界面
				}
			}else if (this.state == 1) {
				// Each action needs the release to land on the same toolbar box that was selected
				// at touch down.
				if (this.toolbarButtons[0].contains(x, y) && this.selectedButton == 0) {
					this.scrollingForward = false;
					// Starting the slide-out from the last step lets drawPausePanel run the panel
					// back up and return to state 0.
					this.animStep = this.scrollOffsets.length - 1;
					MarbleGame.instance.platform.showBannerAd(false);
				} else if (this.toolbarButtons[1].contains(x, y) && this.selectedButton == 1) {
					restartLevel();
					this.touchConsumed = true;
					MarbleGame.instance.platform.showBannerAd(false);
				}  else if (toolbarButtons[2].contains(x, y) && this.selectedButton == 2) {
					exitToMenu();
				} else if (this.toolbarButtons[3].contains(x, y) && this.selectedButton == 3) {
					// The sound setting is saved immediately.
					GameState.soundOn = !GameState.soundOn;
					game.board.saveProgress();
				} else if (!this.toolbarButtons[4].contains(x, y) || this.selectedButton != 4) {
					if (this.toolbarButtons[5].contains(x, y) && (this.selectedButton == 5)) {
						GameData.musicOn = !GameData.musicOn;//控制背景音乐
						if (GameData.musicOn) {
							playLevelMusic();
						} else {
							stopLevelMusic();
						}
						game.board.saveProgress();
					}
				}
			}else if (this.state == 2) {
				// Result buttons act only after the result delay, once the panel is shown.
				if (this.resultDelay >= this.resultDelayEnd) {
					FrameBox[] boxes = mode == 1 ? menuButtons : statButtons;
					int end = this.won && mode == 0 ? 7 : 6;
					for (int j = 4; j < end; j++) {
						if (this.selectedButton == j &&boxes[j].contains(x, y)) {
							if (this.selectedButton == 4) {
								//再次挑战
								restartLevel();
								MarbleGame.instance.platform.showBannerAd(false);
							} else if (this.selectedButton == 5) {
								stopLevelMusic();
								//返回菜单
								exitToMenu();
							} else if (this.selectedButton == 6) {
								// The next-level button advances until the last level, then shows
								// the toast and leaves to the menu.
								if (globalLevel < GameData.maxLevel - 1) {
									nextLevel();
									MarbleGame.instance.platform.showBannerAd(false);	
								} else {
									MainScreen.instance.platform.showToast("Congratulations! You have finished all the levels!");
									stopLevelMusic();
									exitToMenu();
								}
							}
						}
					}
				}
			}
			// Runs after every release while running, so each gesture starts with no selection.
			selectedButton = -1;
			flagX = false;
			pressedFlag = false;
		}
	}

	/** 电脑键盘调试按键
	 * 
	 */
	@Override
	public void onKeyUp(int keycode) {
		super.onKeyUp(keycode);
		// The back key opens the pause panel or starts closing it; T toggles the debug keys below.
		if (keycode == Input.Keys.BACK) {
			if (this.state == 0) {
				this.scrollingForward = true;
				this.animStep = 0;
				setState(1);
			} else if (this.state == 1) {
				this.scrollingForward = false;
				this.animStep = this.scrollOffsets.length - 1;
			}
		}
		if (keycode == Input.Keys.T) {
			GameData.cheatsEnabled = !GameData.cheatsEnabled;
		}
		// The keys below act only while cheats are on. Z freezes play updates, X and M set the fps
		// limit to 40 or 10, Q, W and E set ball types, and Y to P set ball indices 0 to 4. The
		// number keys trigger props on every engine or change levels.
		if (GameData.cheatsEnabled) {
			if (keycode == Input.Keys.DPAD_RIGHT) {
				debugPhysics = !debugPhysics;
			} else if (keycode == Input.Keys.Z) {
				updatesPaused = !updatesPaused;
			} else if (keycode == Input.Keys.X) {
				GameBase.instance.setFpsLimit(40);
			} else if (keycode == Input.Keys.M) {
				GameBase.instance.setFpsLimit(10);
			} else if (keycode == Input.Keys.J) {
				GameData.isFirstLaunch = !GameData.isFirstLaunch;
			} else if (keycode == Input.Keys.K) {
				GameData.showBallDebug = !GameData.showBallDebug;
			} else if (keycode == Input.Keys.L) {
				GameData.drawDebugLines = !GameData.drawDebugLines;
			} else if (keycode == Input.Keys.Q) {
				shooter.setBallType(7);
			} else if (keycode == Input.Keys.W) {
				shooter.setBallType(6);
			} else if (keycode == Input.Keys.E) {
				shooter.setBallType(8);
			} else if (keycode == Input.Keys.Y) {
				shooter.setBallIndex(0);
			} else if (keycode == Input.Keys.U) {
				shooter.setBallIndex(1);
			} else if (keycode == Input.Keys.I) {
				shooter.setBallIndex(2);
			} else if (keycode == Input.Keys.O) {
				shooter.setBallIndex(3);
			} else if (keycode == Input.Keys.P) {
				shooter.setBallIndex(4);
			} else if (keycode == Input.Keys.A) {
				// Picks balls from the first track only. Picks can repeat, so one ball may receive
				// several activations.
				Random random = new Random();
				LinkedList<Ball> linkedList = engines[0].balls;
				if (linkedList.size() > 0) {
					linkedList.get(random.nextInt(linkedList.size())).activate(1);
					linkedList.get(random.nextInt(linkedList.size())).activate(2);
					linkedList.get(random.nextInt(linkedList.size())).activate(3);
					linkedList.get(random.nextInt(linkedList.size())).activate(4);
					linkedList.get(random.nextInt(linkedList.size())).activate(5);
				}
			} else if (keycode == Input.Keys.S) {
				Random random = new Random();
				LinkedList<Ball> linkedList = this.engines[0].balls;
				if (linkedList.size() > 0) {
					linkedList.get(random.nextInt(linkedList.size())).activate(1);
					linkedList.get(random.nextInt(linkedList.size())).activate(2);
					linkedList.get(random.nextInt(linkedList.size())).activate(3);
					linkedList.get(random.nextInt(linkedList.size())).activate(4);
					linkedList.get(random.nextInt(linkedList.size())).activate(5);
				}
			} else if (keycode == Input.Keys.NUM_1) {
				System.out.println("ffffuuuccckkk");
				for(int k= 0;k < this.engines.length;k++) {
					this.engines[k].activateProp(1);
				}
			} else if (keycode == Input.Keys.NUM_2) {
				for(int k= 0;k < this.engines.length;k++) {
					this.engines[k].activateProp(2);
				}
			} else if (keycode == Input.Keys.NUM_3) {
				for(int k= 0;k < this.engines.length;k++) {
					this.engines[k].activateProp(3);
				}
			} else if (keycode == Input.Keys.NUM_4) {
				for(int k= 0;k < this.engines.length;k++) {
					this.engines[k].activateProp(4);
				}
			} else if (keycode == Input.Keys.NUM_5) {
				for(int k= 0;k < this.engines.length;k++) {
					this.engines[k].activateProp(9);
				}
			} else if (keycode == Input.Keys.NUM_0) {
				nextLevel();
			} else if (keycode == Input.Keys.NUM_9) {
				restartLevel();
			} else if (keycode == Input.Keys.NUM_8) {
				// The restart resets the timer first, then previousLevel loads the earlier level
				// with its art.
				restartLevel();
				this.previousLevel();
			}
		}
	}	

	/**
	 * Saves first, then switches to the board screen, and only then sets the board's door
	 * animation fields and its state to 2.
	 */
	public void exitToMenu() {
		game.board.saveProgress();
		game.switchScreen(game.board, -1, true, true, true);
		game.board.doorOpening =true;
		game.board.doorSlide = 400;
		game.board.state = 2;
		MarbleGame.instance.platform.showBannerAd(false);
		interstitialShown = false;
	}

	@Override
	public void onDragBegin(float x, float y, int pointer) {
		if (this.running && !touchConsumed) {
			// Aiming works in play and also during the result delay, before the panel appears.
			if (state == 0 || (this.state == 2 && this.resultDelay < this.resultDelayEnd)) {
				// A touch at least one ball radius from the shooter origin starts the shooter's
				// fade-out.
				if (MathUtil.distance(x, y, MarbleShooter.originX, MarbleShooter.originY) >= GameData.ballRadius) {
					shooter.startFadeOut();
				}
				// Control mode 0 passes the touch point to handleTouch. Mode 1 moves the origin
				// along the allowed axis, and only within that axis's range.
				if (this.shooter.controlMode == 0) {
					Vector3 vector3 = new Vector3();
					vector3.set(x, y, 0.0f);
					shooter.handleTouch(vector3);
				} else if (this.shooter.controlMode == 1) {
					if (MarbleShooter.horizontalDrag) {
						if (this.shooter.isInHorizontalRange(x)) {
							this.shooter.setOrigin(x, MarbleShooter.originY);
						}
					} else if (this.shooter.isInVerticalRange(y)) {
						this.shooter.setOrigin(MarbleShooter.originX, y);
					}
				}
				this.shooter.aimEndX = x;
				this.shooter.aimEndY = y;
			}
		}
	}

	public void setState(int state) {
		// Entering state 0 while running calls showBannerAd(false), even when the state is already
		// 0.
		if (state == 0 && this.running) {
			MarbleGame.instance.platform.showBannerAd(false);
		}
		if (this.state != state) {
			this.state = state;
			// The delay length is chosen from won as it stands at this call, so callers set won
			// beforehand, as onLevelFailed does.
			if (state == 2) {
				resultDelay = 0;
				if (won) {
					resultDelayEnd = 100;
				} else {
					resultDelayEnd = 5;
				}
				animStep = 0;
			}
			// Every fourth entry into the pause state shows an interstitial and restarts the
			// count.
			if (state == 1) {
				interstitialCounter++;
				if (interstitialCounter >= 4) {
					MarbleGame.instance.platform.showBannerAd(false);
					MarbleGame.instance.platform.showInterstitialAd();
					interstitialCounter = 0;
				}
			}
		}
	}

	@Override
	public void onTapBegin(float x, float y, int pointer) {
		if (this.running && !touchConsumed) {
			if (state == 0 || (this.state == 2 && this.resultDelay < this.resultDelayEnd)) {
				if (MathUtil.distance(x, y, MarbleShooter.originX, MarbleShooter.originY) >= GameData.ballRadius) {
					shooter.startFadeOut();
				}
				if (this.shooter.controlMode == 0) {
					Vector3 vector3 = new Vector3();
					vector3.set(x, y, 0.0f);
					shooter.handleTouch(vector3);
				} else if (this.shooter.controlMode == 1) {
					if (MarbleShooter.horizontalDrag) {
						if (this.shooter.isInHorizontalRange(x)) {
							this.shooter.setOrigin(x, MarbleShooter.originY);
						}
					} else if (this.shooter.isInVerticalRange(y)) {
						this.shooter.setOrigin(MarbleShooter.originX, y);
					}
				}
				this.shooter.aimEndX = x;
				this.shooter.aimEndY = y;
			}
		}
	}

	public void onLevelFailed() {
		// Mode 0 ends the round as a loss and reports an event with the zero-based level padded to
		// two digits, so level 3 sends "03". Mode 1 zeroes the timer, and drawHud then ends the
		// round through the clock.
		if (mode == 0) {
			this.won = false;
			setState(2);
			PlatformBridge platform = MarbleGame.instance.platform;
			String[] events = new String[2];
			events[0] = "fail_level";
			String prefix = globalLevel < 10 ? "0" : "";
			events[1] = prefix + globalLevel;
			platform.notifyEvents(events);
		} else {
			this.timer = 0;
		}
	}

	/**
	 * Scratch output of transformTouch, read by the touch handlers right after each call.
	 */
	private float touchPoint[] = new float[2];
	
	@Override
	public void onTouchUp(float x, float y, int pointer) {
		if (!this.running) {
			return;
		}
		// A touch that opened the pause panel or restarted the level must not also fire or swap a
		// ball.
		if (touchConsumed) {
			touchConsumed = false;
			return;
		}
		if (state == 0 || (this.state == 2 && this.resultDelay < this.resultDelayEnd)) {
			// Releasing within one ball radius of the shooter origin swaps balls. Any other
			// release fires and records the release point as the aim end.
			if (MathUtil.distance(x, y, MarbleShooter.originX, MarbleShooter.originY) < GameData.ballRadius) {
				shooter.swapBalls();
			}else {
				shooter.startFadeOut();
				this.shooter.fire();
				this.shooter.aimEndX = x;
				this.shooter.aimEndY = y;
			}
		}
	}

	/**
	 * Loads one asset per call in a fixed order: bomb, pause, treasures, HUD, balls, then the
	 * level. The next call plays music, sets running and enters state 0. The HUD step reads button
	 * boxes from pauseSprites, which the order guarantees is already loaded.
	 */
	public void loadNextAsset() {
		if (!this.running) {
			if (this.bombSprites == null) {
				this.bombSprites = new AnimationPlayer(GameConfig.resPath + "Bomb", true, true);
				this.bombSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			} else if (this.pauseSprites == null) {
				this.pauseSprites = new AnimationPlayer(GameConfig.resPath + "pause", true, true);
				this.pauseSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				this.pauseButtons = this.pauseSprites.getFrame(0).copyBoxes();
			} else if (this.treasureSprites == null) {
				this.treasureSprites = new AnimationPlayer(GameConfig.resPath + "treasures", true, true);
				this.treasureSprites.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			} else if (this.hudSprites == null) {
				this.hudSprites = new AnimationPlayer(GameConfig.resPath + "pause", true, true);
				this.toolbarButtons = this.pauseSprites.getFrame(1).copyBoxes();
				this.menuButtons = this.pauseSprites.getFrame(20).copyBoxes();
				this.statButtons = this.pauseSprites.getFrame(25).copyBoxes();
			} else if (this.ballSprites == null) {
				this.ballSprites = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
			} else if (this.mapSprites == null) {
				// loadLevel reads levelId and the page indices, so setLevel must have been called
				// before loading reaches this step.
				this.loadLevel(true);
			} else {
				playLevelMusic();
				this.running = true;
				setState(0);
			}
		}
	}
	
	@Override
	public void onUpdate() {
		// Only state 0 advances the game, unless Z has frozen it. State 2 advances effects only,
		// and the pause state freezes everything.
		switch (state) {
		case 0:
			if (!updatesPaused) {
				updateGame();
			}
			break;
		case 2:
			updateAllEffects();
			break;
		default:
			break;
		}
	}
	
	public void playLevelMusic() {
		// Nothing plays while music is off. Danger mode stops the page track and plays the danger
		// track instead.
		if (GameData.musicOn) {
			if (dangerMode) {
				MusicPlayer.stop(this.musicNames[this.pageIndex]);
				// 播放危险音乐
				MusicPlayer.play("bgm_danger");
			} else {
				MusicPlayer.play(this.musicNames[this.pageIndex]);
			}
		}
	}

	public void stopLevelMusic() {
		// Stops both the current page's track and the danger track, whichever is playing.
		MusicPlayer.stop(this.musicNames[this.pageIndex]);
		MusicPlayer.stop("bgm_danger");
	}
}
