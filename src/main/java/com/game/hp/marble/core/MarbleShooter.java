/*
 * Controls the player's launcher: it aims from a static origin point toward a stored aim end,
 * draws the aim line, launcher sprite and the two loaded balls, and moves a single shot outward on
 * each update. The origin, drag flags and latest instance are static so they can be read without a
 * reference; ScoreEffect reads the origin this way. fire turns the current ball into the shot,
 * promotes the next ball and builds a new one from colors still on the game's engines. update
 * watches those colors to end the level, award stars and unlock levels. Drag and multi-target
 * modes move the origin with tweens on the shooter's own TweenManager, which update advances, and
 * the animating flag holds off firing and re-aiming while they run.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.game.hp.marble.GameData;
import com.game.hp.marble.Config;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.effect.Collectible;
import com.game.hp.marble.effect.OrbitEffect;
import com.game.hp.marble.effect.TreasureEffect;
import com.game.hp.marble.MarbleGame;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.render.batch.RenderBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MarbleShooter {
    /**
     * Launcher origin in screen coordinates, shared by every instance and by ScoreEffect; the
     * constructor, setOrigin, setAimDistance and handleTouch all overwrite it.
     */
    public static float originX = 0.0F;
    public static float originY = 0.0F;
    /**
     * Set to the origin only on the first addTargetCircle call.
     */
    public static float anchorX = 0.0F;
    public static float anchorY = 0.0F;
    /**
     * Copy of the last point passed to setOrigin; nothing else here writes it.
     */
    public static float savedX = 0.0F;
    public static float savedY = 0.0F;
    /**
     * Point stored by every addTargetCircle call after the first.
     */
    public static float touchX = 0.0F;
    public static float touchY = 0.0F;
    /**
     * These three static flags pick the branch taken in handleTouch and animateBounce; resetDrag
     * clears all of them.
     */
    public static boolean horizontalDrag = false;
    public static boolean verticalDrag = false;
    public static boolean multiTarget = false;
    /**
     * Length limit of the aim line; render moves it by 10 per frame toward 1000 while countdown is
     * positive and back toward 150 otherwise.
     */
    private float aimRange = 150.0F;
    public float roundTime = 20.0F;
    /**
     * In mode 0, render re-aims at aimEnd every frame; in mode 1 it does so only while nothing is
     * animating.
     */
    public int controlMode = 0;
    /**
     * Index 0 is the ball that fires next and index 1 the one waiting behind it; fire moves 1 into
     * 0.
     */
    private Ball[] loadedBalls = new Ball[2];
    /**
     * Scratch triples of x, y and angle reused by the pose helpers, so no array is allocated per
     * frame.
     */
    private float[] tmpPos = new float[3];
    private boolean fireEnabled = true;
    /**
     * Holds the shot in flight; fire adds only when this is empty, so it never holds more than one
     * ball.
     */
    private ArrayList<Ball> flyingBalls = new ArrayList<Ball>();
    private float[] scratchPos = new float[3];
    /**
     * Bounds for the origin in the drag modes, set by startHorizontalDrag and startVerticalDrag;
     * until then all are 0.
     */
    private float maxX = 0.0F;
    private float minX = 0.0F;
    private float maxY = 0.0F;
    private float minY = 0.0F;
    /**
     * Whenever the shooter is not animating, fire calls isActive on this, so setShootChecker must
     * run before the first shot.
     */
    private RollEngine.StateHolder shootGate;
    /**
     * Circle the origin currently belongs to in multi-target mode; handleTouch ignores touches on
     * it.
     */
    private Circle activeCircle;
    private ArrayList<Circle> targetCircles;
    public MarbleGameScreen game;
    private TweenManager tweenManager;
    /**
     * True while a tween or timeline moves the shooter; it blocks fire, hides the aim line and
     * stops re-aiming in control mode 1.
     */
    boolean animating;
    /**
     * Aim direction in degrees: the pose helpers turn it by -90, so 0 points toward negative y, 90
     * toward positive x and 180 toward positive y.
     */
    public float aimAngle;
    private float[] rotPos;
    /**
     * Last distance given to setAimDistance.
     */
    float aimPower;
    int touchCount;
    /**
     * End of the aim line; render clamps it to aimRange from the origin and, in the re-aiming
     * control modes, aims at it.
     */
    public float aimEndX;
    public float aimEndY;
    /**
     * Seconds left in the timed phase; resetTimer refills it and update lowers it by delta.
     */
    public float countdown;
    /**
     * Indexed by ball color and true when that color is on any track. Rebuilt in update and fire
     * with GameData.maxColors entries.
     */
    public boolean[] occupiedSlots;
    /**
     * Chooses whether render grows or shrinks fadeAlpha while no shot is in flight.
     */
    public boolean fadeIn;
    public float fadeAlpha;
    public AnimationPlayer frogSprite;
    public int colorIndex;
    /**
     * Count of future new next balls that also receive type 8; see fire.
     */
    public int lightningCharges;
    /**
     * Last shooter constructed.
     */
    public static MarbleShooter instance;

    /**
     * Registers the tween accessor for this class and places the origin, shifting it by half the
     * difference of the screen sides on wide screens. It then loads two balls with colors from
     * Ball.pickColor. Example: width 800 and height 480 give originX = x + 160 and originY = y -
     * 160.
     */
    public MarbleShooter(MarbleGameScreen game, int controlMode, float x, float y) {
        this.animating = false;
        this.rotPos = new float[3];
        this.aimPower = 0.0F;
        this.touchCount = 0;
        this.game = game;
        this.controlMode = controlMode;
        this.targetCircles = new ArrayList<Circle>();
        this.tweenManager = new TweenManager();
        Tween.registerAccessor(MarbleShooter.class, new BallTweenAccessor());
        if (GameData.isWide) {
            originX = (float) ((GameState.screenWidth - GameState.screenHeight) / 2) + x;
            originY = (float) ((GameState.screenHeight - GameState.screenWidth) / 2) + y;
        } else {
            originX = x;
            originY = y;
        }

        this.aimEndX = originX;
        this.aimEndY = 0.0F;
        this.frogSprite = new AnimationPlayer(GameConfig.resPath + "frog", true, true);
        this.loadedBalls[0] = new Ball(Ball.pickColor(), 1, originX, originY, Ball.BALL_TYPE.LineBall);
        this.loadedBalls[1] = new Ball(Ball.pickColor(), 1, originX, originY, Ball.BALL_TYPE.LineBall);
        this.resetBallPositions();
        instance = this;
    }

    /**
     * Writes the point at distance along aimAngle from (x, y), turned by -90 degrees, so aimAngle
     * 90 and distance 10 give (x + 10, y).
     */
    private void computeAimPos(float x, float y, float distance, float[] out) {
        out[0] = MathUtils.cosDeg(this.aimAngle - 90.0F) * distance + x;
        out[1] = MathUtils.sinDeg(this.aimAngle - 90.0F) * distance + y;
        out[2] = this.aimAngle;
    }

    /**
     * Same as computeAimPos but takes the angle as a parameter; it serves shots and origin moves.
     */
    private void polarOffset(float x, float y, float angle, float distance, float[] out) {
        out[0] = MathUtils.cosDeg(angle - 90.0F) * distance + x;
        out[1] = MathUtils.sinDeg(angle - 90.0F) * distance + y;
        out[2] = angle;
    }

    // each special type has its own chance per mille of being given to the ball
    private void rollSpecialType(Ball ball) {
        // The four rolls are independent, so one ball can receive several activate calls; with a
        // table value of 50 the test passes when the roll is above 950.
        if (MathUtil.random(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorGray]]) {
            ball.activate(7);
        }

        if (MathUtil.random(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorRed]]) {
            ball.activate(6);
        }

        if (MathUtil.random(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorBrown]]) {
            ball.activate(8);
        }

        if (MathUtil.random(1000) > 1000 - GameData.propChances[GameData.upgradeLevels[GameData.colorPink]]) {
            ball.activate(10);
        }
    }

    /**
     * Both balls get the origin at distance 0, so only their stored angle follows aimAngle.
     */
    public void resetBallPositions() {
        this.computeAimPos(originX, originY, 0.0F, this.tmpPos);
        this.loadedBalls[0].setPose(this.tmpPos);
        this.computeAimPos(originX, originY, 0.0F, this.tmpPos);
        this.loadedBalls[1].setPose(this.tmpPos);
    }

    /**
     * Moves the origin itself by distance along the aim, so repeated calls add up; aimAngle 90
     * with distance 10 raises originX by 10.
     */
    public void setAimDistance(float distance) {
        this.aimPower = distance;
        this.polarOffset(originX, originY, this.aimAngle, distance, this.rotPos);
        originX = this.rotPos[0];
        originY = this.rotPos[1];
    }

    /**
     * Adds a circle of radius 40 and always makes the first circle active. The first call copies
     * the origin into anchor. Each later call stores (x, y) in touch, because touchCount drops
     * back to 0 and then rises to 1 every time. Two or more circles turn on multi-target mode and
     * turn off both drag modes.
     */
    public void addTargetCircle(float x, float y) {
        if (this.touchCount == 0) {
            anchorX = originX;
            anchorY = originY;
        } else if (this.touchCount == 1) {
            touchX = x;
            touchY = y;
            this.touchCount = 0;
        }

        this.targetCircles.add(new Circle(x, y, 40.0F));
        if (this.targetCircles.size() > 1) {
            horizontalDrag = false;
            verticalDrag = false;
            multiTarget = true;
        }

        this.activeCircle = this.targetCircles.get(0);
        ++this.touchCount;
    }

    /**
     * Recolors only the current ball.
     */
    public void setBallIndex(int index) {
        this.loadedBalls[0].setColorIndex(index);
    }

    /**
     * In multi-target mode, each branch first tests the other circles: a touch within a circle's
     * radius makes that circle active, tweens toward its center and returns without changing the
     * aim. Otherwise the angle is atan2 of the touch offset in degrees plus 90, the inverse of the
     * pose helpers: a touch straight above the origin gives 90 + 90 = 180.
     */
    public void handleTouch(Vector3 touch) {
        int index;
        if (horizontalDrag) {
            // When the touch x is inside the range, it becomes originX, so the angle that follows
            // depends only on y: a touch above gives 180 and one below gives 0.
            this.aimAngle = 0.0F;
            if (this.isInHorizontalRange(touch.x)) {
                originX = touch.x;
            }

            if (this.targetCircles.size() > 1) {
                for (index = 0; index < this.targetCircles.size(); ++index) {
                    if (this.activeCircle != this.targetCircles.get(index)) {
                        float dx = this.targetCircles.get(index).x - touch.x;
                        float dy = this.targetCircles.get(index).y - touch.y;
                        if ((float) Math.sqrt((double) (dx * dx + dy * dy)) <= this.targetCircles.get(index).radius) {
                            this.activeCircle = this.targetCircles.get(index);
                            this.animating = true;
                            // Tween type 6 acts on this shooter through the accessor registered in
                            // the constructor and lasts a third of a second.
                            Tween.to(this, 6, 0.33333334F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.targetCircles.get(index).x, this.targetCircles.get(index).y).setCallback(new TweenFlagClearerThree(this)).start(this.tweenManager);
                            return;
                        }
                    }
                }
            }

            this.aimAngle = MathUtils.atan2(touch.y - originY, touch.x - originX) * 180.0F / MathUtils.PI + 90.0F;
            this.resetBallPositions();
        } else if (verticalDrag) {
            // Vertical counterpart: originY follows the touch when it is inside the range.
            this.aimAngle = 90.0F;
            if (this.isInVerticalRange(touch.y)) {
                originY = touch.y;
            }

            if (this.targetCircles.size() > 1) {
                for (index = 0; index < this.targetCircles.size(); ++index) {
                    if (this.activeCircle != this.targetCircles.get(index)) {
                        float dx = this.targetCircles.get(index).x - touch.x;
                        float dy = this.targetCircles.get(index).y - touch.y;
                        if ((float) Math.sqrt((double) (dx * dx + dy * dy)) <= this.targetCircles.get(index).radius) {
                            this.activeCircle = this.targetCircles.get(index);
                            this.animating = true;
                            Tween.to(this, 6, 0.33333334F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.targetCircles.get(index).x, this.targetCircles.get(index).y).setCallback(new TweenFlagClearerFour(this)).start(this.tweenManager);
                            return;
                        }
                    }
                }
            }

            this.aimAngle = MathUtils.atan2(touch.y - originY, touch.x - originX) * 180.0F / MathUtils.PI + 90.0F;
            this.resetBallPositions();
        } else {
            if (this.targetCircles.size() > 1) {
                for (index = 0; index < this.targetCircles.size(); ++index) {
                    if (this.activeCircle != this.targetCircles.get(index)) {
                        float dx = this.targetCircles.get(index).x - touch.x;
                        float dy = this.targetCircles.get(index).y - touch.y;
                        if ((float) Math.sqrt((double) (dx * dx + dy * dy)) <= this.targetCircles.get(index).radius) {
                            this.activeCircle = this.targetCircles.get(index);
                            this.animating = true;
                            Tween.to(this, 6, 0.33333334F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.targetCircles.get(index).x, this.targetCircles.get(index).y).setCallback(new TweenFlagClearerFive(this)).start(this.tweenManager);
                            return;
                        }
                    }
                }
            }

            this.aimAngle = MathUtils.atan2(touch.y - originY, touch.x - originX) * 180.0F / MathUtils.PI + 90.0F;
            this.resetBallPositions();
        }

    }

    public void setShootChecker(RollEngine.StateHolder shootGate) {
        this.shootGate = shootGate;
    }

    /**
     * Draws one frame and also changes state. It may re-aim, it steps aimRange, clamps aimEnd,
     * collects a pickup the shot passes over and steps fadeAlpha. Because it calls handleTouch
     * with aimEnd, control modes 0 and 1 aim at aimEnd every frame.
     */
    public void render(RenderBatch batch) {
        // Parsed as mode 0, or mode 1 while not animating.
        if (this.controlMode == 0 || this.controlMode == 1 && !this.animating) {
            Vector3 aimTarget = new Vector3();
            aimTarget.set(this.aimEndX, this.aimEndY, 0.0F);
            this.handleTouch(aimTarget);
        }

        // Line length in units of 256, passed as the length scale of the aim sprite.
        float aimScale = MathUtil.distance(originX, originY, this.aimEndX, this.aimEndY) / 256.0F;
        if (this.countdown > 0.0F && this.aimRange < 1000.0F) {
            this.aimRange += 10.0F;
        } else if (this.countdown <= 0.0F && this.aimRange > 150.0F) {
            this.aimRange -= 10.0F;
        }

        // clamp the aim line to the current range
        if (aimScale > this.aimRange / 256.0F) {
            aimScale = this.aimRange / 256.0F;
            // The clamped end lies about aimRange from the origin along 270 + aimAngle, the same
            // direction the pose helpers use, and the int cast drops the fractions toward zero.
            this.aimEndX = originX + (float) ((int) ((double) this.aimRange * Math.cos((double) (0.01745329F * (270.0F + this.aimAngle)))));
            this.aimEndY = originY + (float) ((int) ((double) this.aimRange * Math.sin((double) (0.01745329F * (270.0F + this.aimAngle)))));
        }

        // The aim line takes the current ball's color, with full alpha while countdown runs and
        // half alpha after it runs out.
        batch.setColor(Ball.colors[this.loadedBalls[0].getColorIndex()]);
        float red = batch.red;
        float green = batch.green;
        float blue = batch.blue;
        if (!this.animating) {
            batch.setColor(red, green, blue, this.countdown > 0.0F ? 1.0F : 0.5F);
            this.frogSprite.getFrame(0).drawRotated(batch, (originX + this.aimEndX) / 2.0F, (originY + this.aimEndY) / 2.0F, -this.aimAngle, true, 1.0F, aimScale);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        if (!multiTarget) {
            // Frame 30 marks the origin only outside multi-target mode.
            this.frogSprite.getFrame(30).drawRotated(batch, originX, originY, -this.aimAngle, true, 1.0F, 1.0F);
        }

        if (!this.frogSprite.isFinished()) {
            this.frogSprite.restart();
        } else {
            this.frogSprite.animIndex = this.loadedBalls[1].getColorIndex();
        }

        float leftAngle = 58.0F + this.aimAngle;
        float rightAngle = 122.0F + this.aimAngle;
        float frontAngle = 90.0F + this.aimAngle;
        // These are the vectors given to drawAt. Because 90 + aimAngle points opposite the firing
        // direction, the current ball sits 33 units toward the shot and the next ball 22.5 units
        // away from it.
        float currentX = -33.0F * MathUtils.cos(0.01745329F * frontAngle);
        float currentY = MathUtils.sin(0.01745329F * (90.0F + this.aimAngle)) * -33.0F;
        float nextX = 22.5F * MathUtils.cos(0.01745329F * (90.0F + this.aimAngle));
        float nextY = 22.5F * MathUtils.sin(0.01745329F * (90.0F + this.aimAngle));
        float leftX = 43.0F * MathUtils.cos(0.01745329F * leftAngle);
        float leftY = 43.0F * MathUtils.sin(leftAngle * 0.01745329F);
        float rightX = 43.0F * MathUtils.cos(0.01745329F * rightAngle);
        float rightY = 43.0F * MathUtils.sin(rightAngle * 0.01745329F);
        this.frogSprite.setAngle(-this.aimAngle);
        this.frogSprite.drawAt(batch, originX, originY);
        this.loadedBalls[1].drawAt(batch, nextX, nextY, 0.35F);
        this.loadedBalls[0].drawAt(batch, currentX, currentY, Ball.ballScale);
        // Only the first in-flight ball is drawn; flyingBalls never holds more.
        Iterator<Ball> flyingIterator = this.flyingBalls.iterator();
        if (flyingIterator.hasNext()) {
            Ball flying = flyingIterator.next();
            flying.drawAt(batch, 0.0F, 0.0F, Ball.ballScale);
            // When there are tiles and a pending pickup, the method returns here whether or not
            // the pickup is collected, so the fade drawing is skipped.
            if (this.game.mapTiles != null && this.game.mapTiles.length > 0 && MarbleGameScreen.pickups.size() > 0) {
                TreasureEffect effect = MarbleGameScreen.pickups.get(0);

                // the shot collects the pickup when it passes the tile the pickup sits on
                for (int i = 0; i < this.game.mapTiles.length; ++i) {
                    // Only the tile whose index equals the pickup's variant can match, so the
                    // pickup list is read and cleared at most once in this loop.
                    if (this.game.mapTiles[i].contains(flying.posX, flying.posY) && effect.variant == i) {
                        SoundPlayer.play("staradd");
                        MarbleGameScreen.pickups.get(0).finish();
                        MarbleGameScreen.pickups.get(0).recycle();
                        MarbleGameScreen.pickups.clear();
                        // The collectible starts at the shot's position and is given the origin as
                        // its second point.
                        MarbleGameScreen.addEffect(Collectible.obtain(GameConfig.resPath + "treasures", 8, true, flying.posX, flying.posY, originX, originY));
                        GameData.getInstance().resetChain();
                        this.flyingBalls.clear();
                    }
                }

                return;
            }
        } else {
            // With no shot in flight, frame 1 is drawn at the origin, scaled by fadeAlpha, which
            // moves by 0.2 per frame; starting from 1 it falls near zero in about five frames, and
            // drawing then stops.
            if (!this.fadeIn) {
                if (this.fadeAlpha <= 0.0F) {
                    return;
                }

                batch.setColor(this.colorIndex);
                batch.setColor(batch.red, batch.green, batch.blue, 0.5F);
                this.fadeAlpha -= 0.2F;
                this.frogSprite.getFrame(1).drawRotated(batch, originX, originY, 0.0F, true, this.fadeAlpha, this.fadeAlpha);
                batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                batch.setColor(this.colorIndex);
                batch.setColor(batch.red, batch.green, batch.blue, 0.5F);
                // Growth stops once fadeAlpha reaches 1.
                if (this.fadeAlpha < 1.0F) {
                    this.fadeAlpha += 0.2F;
                }

                this.frogSprite.getFrame(1).drawRotated(batch, originX, originY, 0.0F, true, this.fadeAlpha, this.fadeAlpha);
                batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

        }
    }

    /**
     * Builds a timeline on the shooter's tween manager and sets animating until the callback runs.
     * In multi-target mode, each of three rounds visits circles 1 to n-1 and then circle 0, a
     * third of a second per step, so three circles take 9 steps or 3 seconds. The drag modes sweep
     * twice to the max bound and then the min bound, 0.5 s per step and 2 s in all, holding the
     * other coordinate at its value when the timeline was built.
     */
    public void animateBounce() {
        int round;
        if (multiTarget) {
            this.animating = true;
            Timeline sequence = Timeline.createSequence();
            this.activeCircle = this.targetCircles.get(0);

            for (round = 0; round < 3; ++round) {
                for (int target = 1; target < this.targetCircles.size(); ++target) {
                    sequence.push(Tween.to(this, 6, 0.33333334F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.targetCircles.get(target).x, this.targetCircles.get(target).y));
                }

                sequence.push(Tween.to(this, 6, 0.33333334F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.targetCircles.get(0).x, this.targetCircles.get(0).y));
            }

            // The callback is attached to the started timeline; ShooterResetListener clears
            // animating when it completes.
            sequence.start(this.tweenManager).setCallback(new ShooterResetListener(this));
        } else if (horizontalDrag) {
            this.animating = true;
            Timeline sequence = Timeline.createSequence();

            for (round = 0; round < 2; ++round) {
                sequence.push(Tween.to(this, 6, 0.5F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.maxX, originY));
                sequence.push(Tween.to(this, 6, 0.5F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(this.minX, originY));
            }

            sequence.start(this.tweenManager).setCallback(new TweenFlagClearerOne(this));
        } else if (verticalDrag) {
            this.animating = true;
            Timeline sequence = Timeline.createSequence();

            for (round = 0; round < 2; ++round) {
                sequence.push(Tween.to(this, 6, 0.5F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(originX, this.maxY));
                sequence.push(Tween.to(this, 6, 0.5F).ease(aurelienribon.tweenengine.equations.Back.OUT).target(originX, this.minY));
            }

            sequence.start(this.tweenManager).setCallback(new TweenFlagClearerTwo(this));
        }

    }

    /**
     * Also records the point in savedX and savedY and realigns both loaded balls.
     */
    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
        savedX = x;
        savedY = y;
        this.resetBallPositions();
    }

    public void setBallType(int type) {
        this.loadedBalls[0].activate(type);
    }

    public boolean isInHorizontalRange(float x) {
        return x >= this.minX && x <= this.maxX;
    }

    /**
     * Swaps only the colors; any other state of the two Ball objects stays with its slot. Clearing
     * fadeIn makes render shrink the fade sprite.
     */
    public void swapBalls() {
        int firstColor = this.loadedBalls[0].getColorIndex();
        int secondColor = this.loadedBalls[1].getColorIndex();
        this.loadedBalls[0].setColorIndex(secondColor);
        this.loadedBalls[1].setColorIndex(firstColor);
        this.fadeIn = false;
        this.frogSprite.setAnimation(this.loadedBalls[1].getColorIndex(), 1);
        SoundPlayer.play("changeball");
    }

    public boolean isInVerticalRange(float y) {
        return y >= this.minY && y <= this.maxY;
    }

    public float getAimPower() {
        return this.aimPower;
    }

    /**
     * A limit above 100 turns on horizontal drag and lets the origin move from its current x up to
     * limit, so originX 120 with limit 400 allows 120 to 400. A limit of 100 or less turns it off
     * and leaves the bounds as they were.
     */
    public void startHorizontalDrag(float limit) {
        if (limit > 100.0F) {
            horizontalDrag = true;
            this.aimAngle = 0.0F;
            this.maxX = limit;
            this.minX = originX;
        } else {
            horizontalDrag = false;
        }

    }

    public float getOriginX() {
        return originX;
    }

    /**
     * Vertical counterpart of startHorizontalDrag, bounded from the current originY and aiming at
     * 90.
     */
    public void startVerticalDrag(float limit) {
        if (limit > 100.0F) {
            verticalDrag = true;
            this.aimAngle = 90.0F;
            this.maxY = limit;
            this.minY = originY;
        } else {
            verticalDrag = false;
        }

    }

    public float getOriginY() {
        return originY;
    }

    /**
     * Clears all three static modes and asks the game to compute stars.
     */
    public void resetDrag() {
        horizontalDrag = false;
        verticalDrag = false;
        multiTarget = false;
        this.game.computeStars();
    }

    /**
     * Drops any shot in flight and blocks fire until enableFire is called.
     */
    public void stopFiring() {
        this.flyingBalls.clear();
        this.fireEnabled = false;
    }

    /**
     * Runs once per frame. It rebuilds occupiedSlots from every engine's balls and advances this
     * shooter's tweens. It then either handles the end of the level when the tracks are empty, or
     * keeps the loaded colors valid and moves the shot.
     */
    public void update(float delta) {
        this.occupiedSlots = new boolean[GameData.maxColors];

        for (int engineIndex = 0; engineIndex < this.game.engines.length; ++engineIndex) {
            LinkedList<Ball> balls = this.game.engines[engineIndex].balls;

            for (int ballIndex = 0; ballIndex < balls.size(); ++ballIndex) {
                // Every color index on the tracks must be below GameData.maxColors, or this write
                // fails.
                this.occupiedSlots[balls.get(ballIndex).getColorIndex()] = true;
            }
        }

        this.tweenManager.update(delta);
        boolean allCleared = true;

        for (int slot = 0; slot < this.occupiedSlots.length; ++slot) {
            if (this.occupiedSlots[slot]) {
                allCleared = false;
            }
        }

        // no color is left on any track
        if (allCleared) {
            boolean allFinished = true;

            for (int engineIndex = 0; engineIndex < this.game.engines.length; ++engineIndex) {
                // Engines that are done and not yet in bonus mode start their bonus.
                if (this.game.engines[engineIndex].levelDone && this.game.engines[engineIndex].levelDone && !this.game.engines[engineIndex].bonusMode) {
                    this.game.engines[engineIndex].startBonus();
                }

                // The level ends only once every engine reports finished.
                if (!this.game.engines[engineIndex].finished) {
                    allFinished = false;
                }
            }

            if (allFinished) {
                // The star thresholds use engine 0's track length and the deepest topDepth over
                // all engines.
                int trackLength = this.game.engines[0].track.points.size();
                int[] stars;
                if (this.game.mode == 0) {
                    stars = GameData.storyStars;
                } else {
                    stars = GameData.challengeStars;
                }

                int[] scores;
                if (this.game.mode == 0) {
                    scores = GameData.storyScores;
                } else {
                    scores = GameData.challengeScores;
                }

                int deepest = 0;

                for (int engineIndex = 0; engineIndex < this.game.engines.length; ++engineIndex) {
                    if (deepest < this.game.engines[engineIndex].topDepth) {
                        deepest = this.game.engines[engineIndex].topDepth;
                    }
                }

                // With 300 track points, depth up to 149 gives 3 stars, 150 to 199 at least 2, and
                // 200 or more at least 1. Stored stars never drop; starCount holds this run's
                // count.
                if (deepest < trackLength / 2) {
                    GameData.starCount = 3;
                    stars[this.game.levelId] = 3;
                } else if (deepest < trackLength * 2 / 3) {
                    GameData.starCount = 2;
                    if (stars[this.game.levelId] < 2) {
                        stars[this.game.levelId] = 2;
                    }
                } else {
                    GameData.starCount = 1;
                    if (stars[this.game.levelId] < 1) {
                        stars[this.game.levelId] = 1;
                    }
                }

                // A bonus star is given when 2 × maxCombo + maxChain + 3 × gapCount exceeds 20 and
                // the stored count is below 3; for example, 5, 4 and 3 give 10 + 4 + 9 = 23. Both
                // the run count and the stored count rise.
                if (GameData.getInstance().maxCombo * 2 + GameData.getInstance().maxChain * 1 + GameData.getInstance().gapCount * 3 > 20 && stars[this.game.levelId] < 3) {
                    ++GameData.starCount;
                    ++stars[this.game.levelId];
                }

                // The score overwrites the stored one and is not compared with an earlier best.
                scores[this.game.levelId] = GameData.getInstance().scoreTotal;
                this.game.won = true;
                int openCount = 0;

                // walk the levels in order, turning -1 entries into 0 until three are at 0
                for (int order = 0; order < stars.length && openCount < 3; ++order) {
                    // Levels above 0 are skipped; levelIds may be read up to stars.length
                    // entries.
                    if (stars[Config.levelIds[order]] == 0) {
                        ++openCount;
                    } else if (stars[Config.levelIds[order]] == -1) {
                        stars[Config.levelIds[order]] = 0;
                        ++openCount;
                    }
                }

                // The level number is padded to two digits, so 7 gives "level = 07".
                MarbleGame.instance.platform.notifyEvents(new String[]{"pass_level",
                        "level = " + (this.game.globalLevel < 10 ? "0" : "") + this.game.globalLevel});
                // State 2 is set only after stars, score and unlocks are written.
                this.game.setState(2);
            }

            // Leaves slot 0 marked so occupiedSlots never reads as all empty; this needs
            // maxColors of at least 1.
            this.occupiedSlots[0] = true;
        } else if (this.occupiedSlots == null) {
            this.countdown -= delta;
            this.loadedBalls[0].update(delta);
            this.loadedBalls[1].update(delta);
            this.flyingBalls.iterator();
        } else {
            // replace loaded colors that no longer exist on the tracks
            if (!this.occupiedSlots[this.loadedBalls[0].getColorIndex()]) {
                // Only one ball is fixed per frame, the current one first. Its color steps by 1
                // modulo colorCount each frame until it lands on a color that is on a track, so 4
                // with colorCount 5 goes to 0.
                this.loadedBalls[0].setColorIndex((this.loadedBalls[0].getColorIndex() + 1) % GameData.colorCount);
            } else if (!this.occupiedSlots[this.loadedBalls[1].getColorIndex()]) {
                this.loadedBalls[1].setColorIndex((this.loadedBalls[1].getColorIndex() + 1) % GameData.colorCount);
            }

            // countdown can go below zero; render, update and fire only test whether it is above
            // zero.
            this.countdown -= delta;
            this.loadedBalls[0].update(delta);
            this.loadedBalls[1].update(delta);
            Iterator<Ball> flyingIterator = this.flyingBalls.iterator();
            Ball flying;
            if (flyingIterator.hasNext()) {
                flying = flyingIterator.next();
                // A shot that leaves the bounds ends the chain and frees the launcher for the next
                // fire.
                if (flying.isOutOfBounds()) {
                    GameData.getInstance().resetChain();
                    this.flyingBalls.clear();
                } else {
                    flying.tickPhase();
                    // The pose is rebuilt each frame from the saved start point and the shot's
                    // angle, at the distance sizeFor returns for a running (1) or expired (0)
                    // countdown.
                    this.polarOffset(flying.getSavedX(), flying.getSavedY(), flying.getAngle(), flying.sizeFor(this.countdown > 0.0F ? 1 : 0), this.scratchPos);
                    flying.applyPose(this.scratchPos);
                }
            }
        }

    }

    /**
     * Refills countdown from roundTime, 20 unless it was changed, which brings back the growing
     * aim range and the full-alpha aim line.
     */
    public void resetTimer() {
        this.countdown = this.roundTime;
    }

    public void enableFire() {
        this.fireEnabled = true;
    }

    public void startFadeOut() {
        this.fadeIn = false;
    }

    /**
     * Gives type 8 to both loaded balls and one charge for the next new ball; see fire.
     */
    public void activateLightning() {
        this.lightningCharges = 1;
        this.loadedBalls[0].activate(8);
        this.loadedBalls[1].activate(8);
    }

    /**
     * Returns null when no shot is in flight.
     */
    public Ball getFlyingBall() {
        return this.flyingBalls.isEmpty() ? null : this.flyingBalls.get(0);
    }

    /**
     * Fires only when no tween runs, the gate is active, no shot is in flight and firing is
     * enabled. The ball returned by resetValue becomes the shot, placed from its saved position.
     * The next ball moves up after a special-type roll, and a new next ball takes a color from
     * those on the tracks.
     */
    public void fire() {
        if (!this.animating && this.shootGate.isActive() && this.flyingBalls.isEmpty() && this.fireEnabled) {
            this.frogSprite.setAnimation(this.loadedBalls[1].getColorIndex(), 1);
            Ball shot = this.loadedBalls[0].resetValue();
            shot.savePosition();
            this.polarOffset(shot.getSavedX(), shot.getSavedY(), shot.getAngle(), shot.sizeFor(this.countdown > 0.0F ? 1 : 0), this.scratchPos);
            shot.applyPose(this.scratchPos);
            this.flyingBalls.add(shot);
            // Each listed kind plays its own sound. Kind 8 also adds an orbit effect at the origin
            // along the aim, and kind 10 sets blasting and passes the shot's color to the next
            // ball.
            if (shot.kind == 6) {
                SoundPlayer.play("clearsame");
            } else if (shot.kind == 8) {
                SoundPlayer.play("lightning");
                MarbleGameScreen.addEffect(OrbitEffect.obtain(this.aimAngle, originX, originY, true));
            } else if (shot.kind == 10) {
                SoundPlayer.play("colorcloud");
                shot.blasting = true;
                this.loadedBalls[1].setColorIndex(shot.getColorIndex());
            } else {
                SoundPlayer.play("shoot");
            }

            // The roll happens before promotion, so the special type is set before this ball
            // becomes the current one.
            this.rollSpecialType(this.loadedBalls[1]);
            // Same color scan as in update, taken after the shot is launched.
            this.occupiedSlots = new boolean[GameData.maxColors];

            for (int engineIndex = 0; engineIndex < this.game.engines.length; ++engineIndex) {
                LinkedList<Ball> balls = this.game.engines[engineIndex].balls;

                for (int ballIndex = 0; ballIndex < balls.size(); ++ballIndex) {
                    this.occupiedSlots[balls.get(ballIndex).getColorIndex()] = true;
                }
            }

            boolean noneLeft = true;

            for (int slot = 0; slot < this.occupiedSlots.length; ++slot) {
                if (this.occupiedSlots[slot]) {
                    noneLeft = false;
                }
            }

            // With nothing on the tracks, slot 0 is marked so pickEnabledIndex gets at least one
            // true entry.
            if (noneLeft) {
                this.occupiedSlots[0] = true;
            }

            this.loadedBalls[0] = this.loadedBalls[1];
            this.loadedBalls[1] = new Ball(Ball.pickEnabledIndex(this.occupiedSlots), 1, originX, originY, Ball.BALL_TYPE.LineBall);
            // A charge set by activateLightning gives the next newly created ball type 8 as well,
            // and is then used up.
            if (this.lightningCharges > 0) {
                --this.lightningCharges;
                this.loadedBalls[1].activate(8);
            }

            // New balls start at the origin, so both are realigned with the aim.
            this.resetBallPositions();
        }

    }
}
