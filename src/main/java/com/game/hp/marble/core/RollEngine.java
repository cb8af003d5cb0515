/*
 * Moves the marbles of one track chain each frame, and handles shots that hit it, matches, bombs
 * and power-up props. update is the frame driver. It refreshes the depth fields, spawns balls at
 * the chain start and hands the chain to the spawner. It then advances the insertion tweens, runs
 * the per-state movement in updateState, and handles same-colour bombs, falling balls and pending
 * gap checks. After that it resolves the shooter's flying ball, collects balls around a bomb, runs
 * the bonus sweep and places shields. A match found by tryResolveChain removes the balls into
 * poppedBalls and registers a PendingCheck between the two sides of the break; update then pulls
 * the front side back until the sides touch and retries the match. The StateHolder and the static
 * prop timers are shared, and firstInFrame advances the timers once per frame. Bombs reach other
 * engines by writing their bombCenter or bombTarget through MarbleGameScreen.instance.engines.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.math.Vector3;
import com.game.hp.marble.GameData;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.effect.BallEffect;
import com.game.hp.marble.effect.Collectible;
import com.game.hp.marble.effect.FloatingText;
import com.game.hp.marble.effect.SpriteAnimation;
import com.game.hp.marble.effect.TextEffect;
import com.teltatia.assets.AssetLocator;
import com.teltatia.assets.MusicPlayer;
import com.teltatia.assets.SoundPlayer;
import com.teltatia.particle.model.ParticleSystem;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.render.batch.RenderBatch;
import com.teltatia.particle.ParticleEmitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * 核心游戏引擎 — 管理一条轨道上球的运动、碰撞检测、消除判定、特效与状态流转。
 *
 * <p>每条赛道有一个 RollEngine 实例，负责：
 * <ul>
 *   <li>维护轨道上所有球（balls），每帧推进位置</li>
 *   <li>推挤后方的球（pushChain），保持球间距</li>
 *   <li>处理发射球与链上球的碰撞和插入</li>
 *   <li>聚合同色球、触发消除和得分</li>
 *   <li>管理游戏状态机（StateHolder）</li>
 * </ul>
 */
public class RollEngine {
    /**
     * 插入球时记录的链首球，它被消除时链会暂停推进。
     */
    private Ball headBall;

    /**
     * 最近一次 GAP 奖励时的消除深度。
     */
    private int gapStreak;

    /**
     * 路径动画与奖励结算时沿轨道扫描的位置。
     */
    private int scrollPos;

    /**
     * 每帧递增计数，配合 {@code GameData.shieldInterval} 周期性给球加盾。
     */
    private int ticks;

    /**
     * 奖励结算扫描的起始位置（即 {@link TrackPath#getPointCount()}）。
     */
    private int scrollStart;

    /**
     * 发射器。
     */
    private MarbleShooter shooter;

    /**
     * 得分显示，球被消除时触发分数反馈。
     */
    private ScoreEffect listener;

    /**
     * 球的生成策略，定时处理链上的球。
     */
    private BallSpawner sampler;

    /**
     * 游戏状态持有者，可被多条赛道的引擎共享。
     */
    public StateHolder stateHolder;

    /**
     * Per-engine tween driver: update advances it by delta each frame so insertion animations
     * play, and clearTweens kills everything in it.
     */
    private TweenManager tweenManager;

    /**
     * 生成计数器，{@code spawned >= capacity} 时本局所有球已生成完毕。
     */
    public SpawnCounter levelConfig;
    /**
     * Accumulates delta only in BackState; shiftBalls moves the chain once it reaches 0.025 and
     * then zeroes it.
     */
    private float rollTimer = 0.0F;
    /**
     * Set on every engine by a kind-6 shot to a copy of that shot carrying the adopted colour;
     * explodeBomb removes all balls of that colour and resets it to null.
     */
    public Ball bombTarget = null;
    /**
     * Ordered by track value: index 0 has the smallest value and is the newest ball at the track
     * start, because spawnBall adds one tile behind it with addFirst, and the last ball is the
     * furthest along; once its value passes the point count the state turns to OverState.
     */
    public LinkedList<Ball> balls = new LinkedList();
    /**
     * Written by another engine when a kind-5 ball explodes; collectBombs removes the balls near
     * it and then resets it to null.
     */
    public Ball bombCenter = null;
    /**
     * Scratch list that collectBombs clears and refills on each bomb.
     */
    private LinkedList<Ball> bombBalls = new LinkedList();
    public float bombX = 0.0F;
    public float bombY = 0.0F;
    /**
     * 被推开后正在回落的球。
     */
    private LinkedList<Ball> hangingBalls = new LinkedList();
    /**
     * 有炸弹球爆炸，需要重新检查整条链的连接。
     */
    private boolean explosionPending = false;
    /**
     * Scratch list reused by the kind-8 and kind-6 paths of resolveBall and by explodeBomb; each
     * use clears it first.
     */
    private LinkedList<Ball> explodeList = new LinkedList();
    /**
     * Time spent in FastState; updateState leaves FastState once it reaches 3 seconds, and every
     * way of starting a fast prop resets it to zero.
     */
    private static float fastTimer = 0.0F;    // shared by all engines, like their state holder
    /**
     * Filled only while GameData.drawDebugLines, four points per crossing found.
     */
    private Vector<Vector3> debugPoints = new Vector<Vector3>();
    /**
     * 上次消除触发了 GAP 奖励。
     */
    private boolean gapPending = false;
    /**
     * 等待两段同色链靠拢后再判定消除的检测项。
     */
    private LinkedList<PendingCheck> pendingChecks = new LinkedList();
    /**
     * Accumulates delta for tickSpawn, which calls the spawner and resets it once it exceeds one
     * second.
     */
    private float sampleTimer = 0.0F;
    /**
     * Distance compactAfter pushes a too-close ball forward on each of its up to seven passes.
     */
    private float advanceStep = 1.0F;
    /**
     * Every ball removed by a match, by the kind-8 shot, by a same-colour bomb or by collectBombs
     * is appended here.
     */
    LinkedList<Ball> poppedBalls = new LinkedList();
    /**
     * Returned list of collectChain, cleared on every call, so a caller must finish with it before
     * collecting again.
     */
    private LinkedList<Ball> chainBuffer = new LinkedList();
    /**
     * Two slots filled by collectChain: slot 0 gets the first non-matching ball above the shot's
     * index and slot 1 the first one below it; a slot stays null when its scan runs off the end of
     * the list.
     */
    private ArrayList<Ball> chainEnds = new ArrayList(2);
    /**
     * Set when spawnBall finds the spawn counter full and stops adding balls.
     */
    public boolean levelDone;
    /**
     * Track value of the last ball, read at the start of update; the bonus sweep ends once
     * scrollPos drops below it.
     */
    public float lastBallY;
    /**
     * number of the last ball, refreshed each update; SlowState and PauseState end early when it
     * is below GameData.maxBallSpeed.
     */
    public int topDepth;
    /**
     * number of the ball at index 0, refreshed each update.
     */
    public int firstDepth;
    /**
     * Particle trail built on first use in TitleState; when the title sweep ends, every engine's
     * trail is cut to one particle, and renderTrail skips it when it is null or its limit is zero
     * or less.
     */
    public ParticleEmitter trail;
    // 道具效果已持续的时间
    private static float propBackTimer = 0.0F;    // 后退道具
    private static float propPauseTimer = 0.0F;    // 暂停道具
    private static float propSlowTimer = 0.0F;    // 减速道具
    private static long propTimerFrame = -1;    // the frame whose step the prop timers already hold
    /**
     * 奖励结算扫描已越过链尾。
     */
    public boolean finished;

    /**
     * 奖励结算模式，沿轨道倒退扫描并飞出奖励。
     */
    public boolean bonusMode;
    /**
     * Path that maps a ball's value to a screen point through pointAt; its point count is the end
     * used for OverState, level failure and the bonus sweep.
     */
    public TrackPath track;

    /**
     * 引擎当前状态机。
     */
    public enum EngineState {
        TitleState,   // 沿轨道播放路径动画
        InitState,    // 球链入场
        NormalState,  // 正常推进
        SlowState,    // 减速道具生效
        PauseState,   // 暂停道具生效
        BackState,    // 后退道具生效
        OverState,    // 游戏结束
        FastState     // 快进道具生效
    }

    /**
     * 关卡生成计数器，追踪已生成的球数。
     */
    public static class SpawnCounter {
        /**
         * Spawn limit; isFull compares spawned with it, and progress divides by it.
         */
        private int capacity = 30;
        /**
         * Number of balls fillInitialBalls lines up before the track start.
         */
        private int spawnGap = 20;
        /**
         * Balls spawned so far, including the initial line-up and the extra one-step bumps made in
         * mode 1.
         */
        private int spawned = 0;

        public SpawnCounter() {
        }

        /**
         * Copy constructor; the engine keeps its own copy, so counting spawns leaves the caller's
         * config unchanged.
         */
        public SpawnCounter(SpawnCounter other) {
            this.capacity = other.capacity;
            this.spawnGap = other.spawnGap;
            this.spawned = other.spawned;
        }

        public void setCapacity(int size) {
            this.capacity = size;
        }

        /**
         * Only mode 0 can end spawning; in any other mode this stays false whatever spawned
         * reaches.
         */
        public boolean isFull() {
            return MarbleGameScreen.instance.mode == 0 && this.spawned >= this.capacity;
        }

        /**
         * Sets the initial line-up size and starts the spawn count again from zero.
         */
        public void resetGap(int interval) {
            this.spawnGap = interval;
            this.spawned = 0;
        }

        /**
         * Writes the global GameData.colorCount rather than any field of this counter.
         */
        public void setLevel(int level) {
            GameData.colorCount = level;
        }
    }

    /**
     * 状态持有者，可被多条链共享。
     */
    public static class StateHolder {
        /**
         * Starts in TitleState, so the path animation plays before the chain enters.
         */
        public EngineState state = EngineState.TitleState;

        /**
         * False during the title sweep, the chain entry and game over; the engine hands this
         * holder to the shooter as its shoot checker.
         */
        public boolean isActive() {
            return state != EngineState.TitleState
                    && state != EngineState.OverState
                    && state != EngineState.InitState;
        }
    }

    /**
     * A break between ballA (lower index) and ballB (higher index) of matching colour. Once
     * cooldown runs out, update pulls ballB and the balls beyond it backwards a little more each
     * gravity tick. When ballB touches its predecessor, update retries the match with kind as the
     * depth.
     */
    private class PendingCheck {
        Ball ballA;
        Ball ballB;
        int kind = 0;

        /**
         * Frames a new check waits before the first pull; it is restored when the check connects.
         */
        int maxCooldown = 16;
        int cooldown = maxCooldown;
        /**
         * Grows more negative by 0.625 per gravity tick and is floored at Ball.gravity; after four
         * ticks it is -2.5 unless that floor is higher.
         */
        float slide = 0; // 累计推进的 offset，传入 pushChain
        /**
         * Cleared when the sides connect; update then drops the check in its cleanup pass, while
         * addPendingCheck can set it again.
         */
        boolean active = true;

        public PendingCheck(Ball ballA, Ball ballB, int kind) {
            this.ballA = ballA;
            this.ballB = ballB;
            this.kind = kind;
        }

        /**
         * Connected when ballB is first in the list or in the same ring as its predecessor; a
         * ballB no longer in the list (indexOf -1) also counts as connected.
         */
        public boolean isConnected() {
            int idx = RollEngine.this.balls.indexOf(ballB);
            if (idx > 0) {
                Ball prev = RollEngine.this.balls.get(idx - 1);
                if (!prev.inSameRing(ballB))
                    return false;
            }
            return true;
        }
    }
/**
 * The order matters here: levelConfig must be copied before fillInitialBalls, which reads spawnGap
 * from it. Tween.registerAccessor is a global registration for Ball, repeated by each engine
 * built.
 */
public RollEngine(TrackPath trackPath, MarbleShooter shooter,
                      ScoreEffect listener, BallSpawner sampler,
                      StateHolder stateHolder, SpawnCounter config) {
        this.track = trackPath;
        this.shooter = shooter;
        this.stateHolder = stateHolder;
        shooter.setShootChecker(this.stateHolder);
        for (Ball u : balls) {
            u.setRollEngine(this);
            this.snapToTrack(u);
        }
        this.listener = listener;
        this.sampler = sampler;
        this.tweenManager = new TweenManager();
        Tween.registerAccessor(Ball.class, new BallAccessor());
        this.levelConfig = new SpawnCounter(config);
        fillInitialBalls();
    }
/**
 * Places a shot ball into the chain at insertPos and animates it from its flight pose onto the
 * track. With sameRingOnly the ball goes after the ball it hit (hit ball at insertPos - 1);
 * otherwise it takes the hit ball's index and value. In both cases the hit ball becomes
 * behindNeighbor, which is handed to the tween callback. The ball is frozen and headBall records
 * the list's first ball.
 */
private Ball insertBall(int insertPos, Ball ball, float t, boolean sameRingOnly) {
        ball.setRollEngine(this);
        Ball behindNeighbor;
        Ball frontNeighbor;
        if (sameRingOnly) {
            behindNeighbor = balls.get(insertPos - 1);
            frontNeighbor = balls.size() > insertPos ? balls.get(insertPos) : null;
        } else {
            behindNeighbor = balls.get(insertPos);
            frontNeighbor = balls.size() > insertPos + 1 ? balls.get(insertPos + 1) : null;
        }

        // The chain is sliding backwards in BackState, so the ball's value is offset by four of
        // the Ball.reverseSpeed steps that shiftBalls applies per tick.
        if (this.stateHolder.state == RollEngine.EngineState.BackState) {
            ball.setValue(t + Ball.reverseSpeed * 4.0f);
        } else if (this.stateHolder.state == RollEngine.EngineState.PauseState) {
            ball.setValue(t);
        } else {
            ball.setValue(t);
        }

        // Inserting shifts every later index up by one, and the shooter is stopped from firing
        // while the insertion plays.
        balls.add(insertPos, ball);
        this.shooter.stopFiring();

        float originalX = ball.posX;
        float originalY = ball.posY;
        float originalAngle = ball.getAngle();

        // Snapping first only serves to read the target pose on the track; the flight pose saved
        // above is restored right after the tween starts.
        snapToTrack(ball);

        float destX = ball.posX;
        float destY = ball.posY;
        float destAngle = ball.getAngle();

        // While frozen, strict pushChain calls stop at this ball and shiftBalls stops its backward
        // walk here.
        ball.freeze();
        this.headBall = balls.get(0);

        // ======== Tween 动画 ========
        Tween.to(ball, 4, 0.1f)   // 0.1秒动画
                .target(destX, destY, destAngle - 90)    // 移到目标位置
                .ease(aurelienribon.tweenengine.equations.Elastic.OUT)
                .setCallback(new BallMoveListener(behindNeighbor, sameRingOnly))
                .setUserData(this)
                .start(this.tweenManager);

        SoundPlayer.play("collision2");

        // 还原飞行球位置，由 tween 移到目标
        ball.setX(originalX);
        ball.setY(originalY);

        // 角度处理：仅当 destAngle < 0 时才做回退
        if (destAngle < 0) {
            ball.setAngle(originalAngle - 180f);
        } else {
            ball.setAngle(originalAngle);
        }

        return ball;
    }

    /**
     * Static entry to the private applyProp for code that holds an engine.
     */
    static void triggerProp(RollEngine engine, Ball ball) {
        engine.applyProp(ball);
    }

    /**
     * Strict push: the walk stops as soon as it meets a frozen ball, such as one still tweening
     * into place.
     */
    private Ball pushBall(Ball ball, float advanceAmount, LinkedList<Ball> chain) {
        return this.pushChain(ball, advanceAmount, chain, true);
    }

    /**
     * 推进 ball 并向后逐个推挤，使相邻球的间距回到 tileSize。
     */
    private Ball pushChain(Ball ball, float advanceAmount, LinkedList<Ball> chain, boolean strict) {
        if (ball == null) return null;

        int idx = chain.indexOf(ball);
        int tileSize = TrackPath.getTileSize();

        if (idx < 0) return null;

        ListIterator<Ball> it = chain.listIterator(idx);
        boolean skipFirst = true;

        for (; it.hasNext(); ) {
            Ball next = it.next();
            if (strict && next.isFrozen()) return null;

            if (skipFirst) {
                skipFirst = false;
                next.advance(advanceAmount);
                this.snapToTrack(next);
                ball = next;
                continue;
            }

            // The gap is an absolute difference, so it compares distance along the track only, not
            // which side each ball is on.
            float gap = Math.abs(next.getValue() - ball.getValue());

            if (gap == tileSize) {
                continue;
            }
            if (gap < tileSize) {
                advanceAmount = tileSize - gap;
                next.advance(advanceAmount);
                this.snapToTrack(next);
                ball = next;
                continue;
            }
            // Counts as too large at any excess when moving backwards, but only beyond tileSize +
            // Ball.unitSpeed when moving forwards.
            boolean large = advanceAmount < 0 && gap > tileSize
                    || advanceAmount > 0 && gap > tileSize + Ball.unitSpeed;

            // 间隙过大且补齐量不超过本次推进量时，把后车拉回 tileSize 间距
            if (large && !(Math.abs(tileSize - gap) > Math.abs(advanceAmount))) {
                advanceAmount = tileSize - gap;
                next.advance(advanceAmount);
                this.snapToTrack(next);
                ball = next;
            }
        }

        return null;
    }

    /**
     * 从 ball 向两侧收集可一起消除的同色球，两端第一个不连续的球写入 ends。
     */
    private LinkedList<Ball> collectChain(Ball ball, ArrayList<Ball> ends) {
        chainBuffer.clear();
        chainBuffer.add(ball);
        boolean found = false;
        Ball prev = null;
        for (Ball current : balls) {
            if (current.equals(ball)) {
                found = true;
            } else if (found) {
                if (ball.kind == 7 && ball.isInRing(current)) {
                    ball.setColorIndex(current.getColorIndex());
                }
                if (current.getColorIndex() != ball.getColorIndex() && current.kind != 7 && prev.kind != 7
                        || !current.isInRing(prev)) {
                    ends.set(0, current);
                    break;
                }
                chainBuffer.add(current);
            }
            prev = current;
        }

        found = false;
        for (int i = balls.size() - 1; i >= 0; i--) {
            Ball current = balls.get(i);
            if (current == ball) {
                found = true;
            } else if (found) {
                if (ball.kind == 7 && ball.isInRing(current)) {
                    ball.setColorIndex(current.getColorIndex());
                }
                if (current.getColorIndex() != ball.getColorIndex() && current.kind != 7 && prev.kind != 7
                        || !current.isInRing(prev)) {
                    ends.set(1, current);
                    break;
                }
                chainBuffer.add(current);
            }
            prev = current;
        }

        // Bomb handling applies only to a chain that will be eliminated. A kind-5 member plays the
        // bomb effect, marks explosionPending and sets bombCenter on every other engine. It also
        // adds the list's first ball when that ball is near the bomb and not already collected.
        if (chainBuffer.size() >= 3) {
            for (int i = 0; i < chainBuffer.size(); i++) {
                Ball member = chainBuffer.get(i);
                if (member.kind == 5) {
                    MarbleGameScreen.addEffect(SpriteAnimation.obtain(
                            GameConfig.resPath + "Bomb", 1, true, member.posX, member.posY));
                    this.explosionPending = true;
                    SoundPlayer.play("bomb");
                    for (int j = 0; j < MarbleGameScreen.instance.engines.length; j++) {
                        if (!MarbleGameScreen.instance.engines[j].equals(this)) {
                            MarbleGameScreen.instance.engines[j].bombCenter = member;
                            MarbleGameScreen.instance.engines[j].bombX = member.posX;
                            MarbleGameScreen.instance.engines[j].bombY = member.posY;
                        }
                    }
                    Iterator<Ball> it = balls.iterator();
                    if (it.hasNext()) {
                        Ball lead = it.next();
                        if (member.isNearBy(lead)) {
                            boolean contained = false;
                            for (int j = 0; j < chainBuffer.size(); j++) {
                                if (chainBuffer.get(j).equals(lead)) {
                                    contained = true;
                                }
                            }
                            if (!contained) {
                                chainBuffer.add(lead);
                            }
                        }
                    }
                }
            }
        }
        return chainBuffer;
    }


    /**
     * Applies the prop of each eliminated ball in order; when a chain holds several props, the
     * last state-changing one decides the state. Starting a state resets its own shared timer.
     */
    private void applyProps(LinkedList<Ball> chain) {
        for (Ball ball : chain) {
            if (ball.getKind() == 1) {
                SoundPlayer.play("propback");
                RollEngine.propBackTimer = 0.0F;
                stateHolder.state = EngineState.BackState;

            } else if (ball.getKind() == 2) {
                SoundPlayer.play("propslow");
                RollEngine.propSlowTimer = 0.0F;
                stateHolder.state = EngineState.SlowState;

            } else if (ball.getKind() == 3) {
                SoundPlayer.play("proppause");
                RollEngine.propPauseTimer = 0.0F;
                stateHolder.state = EngineState.PauseState;

            } else if (ball.getKind() == 4) {
                SoundPlayer.play("propaim");
                shooter.resetTimer();

            } else if (ball.getKind() == 9) {
                SoundPlayer.play("propfast");
                RollEngine.fastTimer = 0.0F;
                stateHolder.state = EngineState.FastState;
            }
        }
    }


    /**
     * Moves the whole chain by the same Ball.baseSpeed on each step that the first ball's step
     * timer reports, using the track segment at value 0 and a fixed step speed of 0.025. The balls
     * are only snapped, not pushed, so their spacing is unchanged. InitState and OverState use it,
     * and it reports whether a step happened.
     */
    private boolean advanceFront(float delta, LinkedList<Ball> chain) {
        Ball head = chain.get(0);
        TrackPath.Segment start = track.selectSegment(0.0F);
        head.applySegment(start);
        head.setStepSpeed(0.025f);
        boolean moved = head.tickStep(delta);
        if (moved) {
            for (Ball ball : chain) {
                ball.advance(Ball.baseSpeed);
                this.snapToTrack(ball);
            }
        }
        return moved;
    }

    /**
     * Shrinks the segment between two chain balls by 4 units at each end on both axes and tests
     * whether the flying ball's path from its position to (nx, ny) crosses it. Equal coordinates
     * still take the else branch: A(100,50) and B(60,50) become (96,54) and (64,46). Each hit
     * records four debug points.
     */
    private boolean checkSegmentHit(Ball ballA, Ball ballB, Ball newBall, float nx, float ny) {
        float ax1 = ballA.posX;
        float ay1 = ballA.posY;
        float bx1 = ballB.posX;
        float by1 = ballB.posY;
        float cx = newBall.posX;
        float cy = newBall.posY;

        if (ax1 > bx1) {
            ax1 = ax1 - 4;
            bx1 = bx1 + 4;
        } else {
            ax1 = ax1 + 4;
            bx1 = bx1 - 4;
        }
        if (ay1 > by1) {
            ay1 = ay1 - 4;
            by1 = by1 + 4;
        } else {
            ay1 = ay1 + 4;
            by1 = by1 - 4;
        }

        boolean cond1 = segmentsIntersect(ax1, ay1, bx1, by1, cx, cy, nx, ny);

        if (cond1) {
            if (GameData.drawDebugLines) {
                debugPoints.add(new Vector3(ax1, ay1, 0));
                debugPoints.add(new Vector3(bx1, by1, 0));
                debugPoints.add(new Vector3(cx, cy, 1));
                debugPoints.add(new Vector3(nx, ny, 1));
            }
        }

        return cond1;
    }

    /**
     * 处理发射球的碰撞。
     *
     * <ol>
     *   <li><b>特殊球</b>：kind 8、6、10 走各自的处理流程</li>
     *   <li><b>普通球</b>：找到被撞的链上球，按到前后插入点的距离决定插入位置</li>
     * </ol>
     *
     * @param flyingBall 从发射器飞来的球
     * @return 处理了该球时返回它；未撞到链上任何球时返回 null
     */
    private Ball resolveBall(Ball flyingBall) {
        // Distance used when the point one tile ahead would lie past the end of the track, so that
        // side never wins.
        float farDistance = 99999.0f;

        if (flyingBall.kind == 8) {  // 炸掉所有接触的球
            explodeList.clear();
            // Gathers every chain ball the shot touches. A kind-5 ball among them sets bombCenter
            // on every engine, this one included, so collectBombs later in this same update
            // removes the balls around it.
            for (Ball ball : balls) {
                if (!flyingBall.isTouching(ball)) continue;
                explodeList.add(ball);
                if (ball.kind == 5) {
                    MarbleGameScreen.addEffect(SpriteAnimation.obtain(
                            GameConfig.resPath + "Bomb", 1, true, ball.posX, ball.posY));
                    this.explosionPending = true;
                    SoundPlayer.play("bomb");
                    for (int i = 0; i < MarbleGameScreen.instance.engines.length; i++) {
                        MarbleGameScreen.instance.engines[i].bombCenter = ball;
                        MarbleGameScreen.instance.engines[i].bombX = ball.posX;
                        MarbleGameScreen.instance.engines[i].bombY = ball.posY;
                    }
                }
            }
            // Each victim leaves the chain, goes to poppedBalls, is checked for a shield
            // multiplier and gets a bomb effect whose listener is tied to that ball.
            for (Ball victim : explodeList) {
                poppedBalls.add(victim);
                balls.remove(victim);
                addMultiScore(victim);
                MarbleGameScreen.addEffect(
                        BallEffect.obtain(GameConfig.resPath + "Bomb", victim.getColorIndex(), true, victim.posX, victim.posY)
                                .setListener(new CollectBallScoreThree(this, victim)));
            }
            this.relinkBalls();  // 爆炸后重新检查链条连接
            return flyingBall;
        } else if (flyingBall.kind == 6) {  // 取附近球的颜色，交给各引擎清除同色球
            explodeList.clear();
            int nearColor = -1;
            for (Ball anchor : balls) {
                float dist = anchor.distanceTo(flyingBall);
                // The loop keeps overwriting nearColor, so the last ball within one base tile wins. If no
                // ball is that near, the shot falls through to the normal insertion below.
                if (dist <= TrackPath.baseTileSize()) {
                    nearColor = anchor.getColorIndex();
                }
            }
            // On a match, the shot is moved off-screen, takes the colour and is reset, and every
            // engine, this one included, gets its own copy as bombTarget for explodeBomb to clear.
            if (nearColor != -1) {
                flyingBall.setX(-1000);
                flyingBall.setY(-1000);
                flyingBall.setColorIndex(nearColor);
                flyingBall.reset();
                for (int i = 0; i < MarbleGameScreen.instance.engines.length; i++) {
                    MarbleGameScreen.instance.engines[i].bombTarget = flyingBall.copy();
                }
                return flyingBall;
            }
        } else if (flyingBall.kind == 10) {  // 把周围的球染成自身颜色
            explodeList.clear();
            // Recolours every chain ball within 100 units of the shot and returns without looking
            // for a match.
            for (Ball target : balls) {
                float dist = target.distanceTo(flyingBall);
                if (dist <= 100) {
                    target.setColorIndex(flyingBall.getColorIndex());
                }
            }
            return flyingBall;
        }

        // 普通球：找到被撞的链上球，插到离发射球更近的一侧
        for (int i = 0; i < balls.size(); i++) {
            // The first overlapping ball in list order is the one hit. With value 200 and tile 32,
            // the shot is measured against the track points at 168 and 232. If it is nearer 232,
            // it goes in after the hit ball with value 232; otherwise it takes index i and value
            // 200.
            Ball candidate = balls.get(i);
            if (flyingBall.overlaps(candidate)) {
                float behindValue = candidate.getValue() - TrackPath.getTileSize();
                float aheadValue = candidate.getValue() + TrackPath.getTileSize();
                // A point behind the track start is out of reach, so 99999 makes the ahead side
                // win there.
                float prevDist = behindValue >= 0.0F ? flyingBall.distanceToPoint(track.pointAt(behindValue)) : 99999.0F;
                float nextDist = aheadValue < track.getPoints().size()
                        ? flyingBall.distanceToPoint(track.pointAt(aheadValue))
                        : farDistance;
                if (nextDist < prevDist) {
                    insertBall(i + 1, flyingBall, aheadValue, true);
                } else {
                    insertBall(i, flyingBall, candidate.getValue(), false);
                }
                // Both the inserting path and the no-hit path run resolveCollision, which marks
                // the ball dead when its path crossed a break in the chain; tryResolveChain later
                // treats a dead ball as a GAP shot.
                this.resolveCollision(flyingBall);
                return flyingBall;
            }
        }
        this.resolveCollision(flyingBall);
        return null;
    }

    /**
     * Runs at most once per 0.025 seconds of BackState time: with 0.016-second frames it moves on
     * every second frame. Balls move by Ball.reverseSpeed from index 0 upward until the first
     * frozen ball, without any spacing push.
     */
    private void shiftBalls(float delta) {
        if (this.rollTimer < 0.025F) {
            return;
        }
        this.rollTimer = 0;
        for (Ball ball : balls) {
            if (ball.isFrozen()) {
                break;
            }
            ball.advance(Ball.reverseSpeed);
            this.snapToTrack(ball);
        }
    }

    /**
     * 根据 stateHolder.state 调度引擎行为。
     *
     * <ul>
     *   <li><b>TitleState</b>：沿轨道播放路径粒子动画，走完后进入 InitState</li>
     *   <li><b>InitState</b>：球链入场，链头到达起点后进入 NormalState</li>
     *   <li><b>NormalState</b>：链头追随前方同环球推进</li>
     *   <li><b>SlowState / PauseState / BackState / FastState</b>：道具效果，时间到后回到 NormalState</li>
     *   <li><b>OverState</b>：球链持续前进，链头越过终点时关卡失败</li>
     * </ul>
     */
    private void updateState(float delta) {
        switch (stateHolder.state) {
            case TitleState: {
                // Moves 30 track points per frame; with 900 points, scrollPos passes the end on
                // the 31st frame at 930.
                this.scrollPos += 30;
                float[] p = track.pointAt(this.scrollPos);
                // Equals 30 only on the first step after scrollPos has started from zero, so the
                // path sound plays once.
                if (scrollPos == 30) {
                    SoundPlayer.play("path");
                }

                if (trail == null) {
                    try {
                        trail = new ParticleSystem().readFromStreamWithFlag(
                                AssetLocator.resolve(GameConfig.particlePath + "wline.bin").read(), true)
                                .createEffect(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                trail.setMaxParticles(10000);
                trail.placeSpawn(p[0], p[1]);

                // Leaving the title sweep cuts every engine's trail to one particle, not just this
                // one, and starts the music when it is on.
                if (this.scrollPos > track.getPointCount()) {
                    stateHolder.state = EngineState.InitState;
                    for (int i = 0; i < MarbleGameScreen.instance.engines.length; i++) {
                        MarbleGameScreen.instance.engines[i].trail.setMaxParticles(1);
                    }
                    if (GameData.musicOn) {
                        MusicPlayer.play("bgm_roll");
                    }
                }
                break;
            }
            case InitState:
                // fillInitialBalls puts every ball at a negative value, so the chain enters in
                // whole-chain steps until the first ball reaches 0.
                if (this.advanceFront(delta, balls) && balls.getFirst().getValue() >= 0) {
                    stateHolder.state = EngineState.NormalState;
                }
                break;
            case NormalState:
                this.advanceFollow(delta);
                break;
            case SlowState:
                // Only the first engine asking in a frame advances the shared timer, so the slow
                // prop lasts ten seconds of game time however many engines run.
                if (firstInFrame())
                    propSlowTimer += delta;
                if (propSlowTimer < 10.0F) {
                    advanceLead(delta);
                } else {
                    stateHolder.state = EngineState.NormalState;
                }
                // Drops back to NormalState regardless of the timer while the last ball's number
                // is below GameData.maxBallSpeed.
                if (topDepth < GameData.maxBallSpeed) {
                    stateHolder.state = EngineState.NormalState;
                }
                break;
            case PauseState:
                if (firstInFrame())
                    propPauseTimer += delta;
                // Nothing moves while paused; the pause ends after ten seconds of the shared
                // timer, or as soon as topDepth falls below GameData.maxBallSpeed. tryResolveChain
                // can start the timer above zero to shorten it.
                if (propPauseTimer < 10.0F && topDepth >= GameData.maxBallSpeed) break;
                stateHolder.state = EngineState.NormalState;
                break;
            case BackState:
                this.rollTimer += delta;
                if (firstInFrame())
                    RollEngine.propBackTimer += delta;
                // When the last ball's number is below GameData.maxBallSpeed, the timer is forced
                // to 7, so the backward slide ends this frame.
                if (balls.get(this.balls.size() - 1).number < GameData.maxBallSpeed) {
                    RollEngine.propBackTimer = 7.0F;
                }
                if (RollEngine.propBackTimer < 7.0F) {
                    this.shiftBalls(delta);
                    break;
                }
                stateHolder.state = EngineState.NormalState;
                break;
            case OverState:
                this.advanceFront(delta, balls);
                // The level fails once the first ball's value passes the track's point count.
                if (balls.getFirst().getValue() > track.getPointCount()) {
                    MarbleGameScreen.instance.onLevelFailed();
                }
                break;
            case FastState:
                // Fast movement lasts three seconds of the shared fastTimer.
                if (fastTimer < 3.0F) {
                    if (firstInFrame())
                        fastTimer += delta;
                    this.moveHead(delta);
                    break;
                }
                stateHolder.state = EngineState.NormalState;
                break;
            default:
                this.advanceFollow(delta);
                break;
        }
    }

    /**
     * The prop timers are shared by every engine: only the first engine updated in a frame
     * advances them.
     */
    private static boolean firstInFrame() {
        // One stamp serves the pause, slow and back timers together, so in each frame only the
        // state branch that asks first, in whichever engine, advances its timer.
        if (propTimerFrame == GameState.frameCount)
            return false;
        propTimerFrame = GameState.frameCount;
        return true;
    }

    /**
     * Only shielded balls affect the score multiplier. The text shows multiplier plus
     * bonusMultiplier cut to one decimal: 1.25 + 1.0 gives (int)22.5 / 10 = 2.2.
     */
    private void addMultiScore(Ball victim) {
        if (victim.isShielded()) {
            // A shielded ball raises bonusMultiplier by 1 and restarts bonusFramesLeft, which
            // update lowers by one per frame.
            GameData.getInstance().bonusFramesLeft = GameData.getInstance().bonusFrames;
            GameData.getInstance().bonusMultiplier += 1.0F;
            MarbleGameScreen.addEffect(TextEffect.obtain("MULTI = "
                    + (int) ((GameData.getInstance().multiplier + GameData.getInstance().bonusMultiplier) * 10.0F) / 10.0F,
                    65280, MarbleShooter.originX, MarbleShooter.originY));
        }

    }

    /**
     * Single-ball form of applyProps: the same kinds, sounds, timers and states.
     */
    private void applyProp(Ball propBall) {
        if (propBall.getKind() == 1) {
            SoundPlayer.play("propback");
            RollEngine.propBackTimer = 0.0F;
            stateHolder.state = EngineState.BackState;
        } else if (propBall.getKind() == 2) {
            SoundPlayer.play("propslow");
            RollEngine.propSlowTimer = 0.0F;
            stateHolder.state = EngineState.SlowState;
        } else if (propBall.getKind() == 3) {
            SoundPlayer.play("proppause");
            RollEngine.propPauseTimer = 0.0F;
            stateHolder.state = EngineState.PauseState;
        } else if (propBall.getKind() == 4) {
            SoundPlayer.play("propaim");
            shooter.resetTimer();
        } else if (propBall.getKind() == 9) {
            SoundPlayer.play("propfast");
            RollEngine.fastTimer = 0.0F;
            stateHolder.state = RollEngine.EngineState.FastState;
        }
    }
/**
 * Same as advanceFollow but with the fast speed and with no track segment applied; the chain is
 * pushed strictly from the first ball, and the state turns to OverState once the last ball passes
 * the end.
 */
private boolean moveHead(float delta) {
        Ball head = this.balls.get(0);
        head.setNormalSpeed();
        head.setFastSpeed();
        boolean moved = head.tickStep(delta);
        if (moved) {
            this.pushBall(head, head.getTargetSpeed(), this.balls);
            if (this.balls.getLast().getValue() > (float)this.track.getPointCount()) {
                this.stateHolder.state = EngineState.OverState;
            }
        }
        return moved;
    }

    /**
     * Walks toward index 0 while each ball shares a ring with the one found just before it, and
     * returns the earliest ball of that connected run. It returns ball1 itself when nothing before
     * it connects or when ball1 is not in the list.
     */
    private Ball findPrevSame(Ball ball1) {
        int i = this.balls.indexOf(ball1) - 1;
        Ball ball;
        for (ball = ball1; i >= 0; --i) {
            Ball ball2 = this.balls.get(i);
            if (ball2.inSameRing(ball)) {
                ball = ball2;
                continue;
            }
            break;
        }
        return ball;
    }

    /**
     * Registers a kind-0 check for every adjacent pair that is no longer near-ringed;
     * addPendingCheck drops pairs whose colours differ and have no kind-7 ball.
     */
    private void relinkBalls() {
        for (int i = 0; i < this.balls.size() - 1; ++i) {
            Ball ball1 = this.balls.get(i);
            Ball ball2 = this.balls.get(i + 1);
            if (!ball1.isNearRing(ball2)) {
                this.addPendingCheck(ball1, ball2, 0);
            }
        }
    }

    /**
     * The first ball's speed comes from the track segment at the front of its connected run, found
     * by findNextSame, and each step is pushed strictly through the chain.
     */
    private void advanceFollow(float delta) {
        Ball ball = this.balls.get(0);
        ball.setNormalSpeed();
        Ball ball2 = this.findNextSame(ball);
        TrackPath.Segment segment = this.track.selectSegment(ball2.getValue());
        ball.applySegment(segment);
        if (ball.tickStep(delta)) {
            this.pushBall(ball, ball.getTargetSpeed(), this.balls);
            if (this.balls.getLast().getValue() > (float)this.track.getPointCount()) {
                this.stateHolder.state = EngineState.OverState;
            }
        }
    }

    /**
     * 从当前球向前查找，返回连续同环的最后一个球；遇到不同环的球即停止。
     */
    private Ball findNextSame(Ball ball) {
        // Each candidate is compared with the ball found just before it, so the run continues as
        // long as each neighbouring pair shares a ring.
        int idx = balls.indexOf(ball) + 1;  // 从当前球的下一个开始扫描
        Ball result = ball;                  // 默认返回当前球
        while (idx < balls.size()) {
            Ball candidate = balls.get(idx);
            if (!candidate.inSameRing(ball)) break;
            ball = candidate;
            idx++;
            result = ball;
        }
        return result;
    }


    /**
     * Consumes a bombCenter left by another engine. Every ball near it is removed without
     * duplicates, shown as one score with depth 0, and its props are applied. When there are no
     * balls, the centre stays set for a later frame.
     */
    private void collectBombs() {
        if (this.bombCenter == null) {
            return;
        }
        if (this.balls.size() == 0) {
            return;
        }
        this.bombBalls.clear();
        Iterator<Ball> it = this.balls.iterator();
        while (it.hasNext()) {
            Ball lead = it.next();
            if (this.bombCenter.isNearBy(lead)) {
                boolean found = false;
                for (int i = 0; i < this.bombBalls.size(); i++) {
                    if (this.bombBalls.get(i).equals(lead)) {
                        found = true;
                    }
                }
                if (!found) {
                    this.bombBalls.add(lead);
                }
            }
        }
        this.explosionPending = true;
        this.bombCenter = null;
        if (!this.bombBalls.isEmpty()) {
            // The score uses the first victim's colour and the total count, drawn at the first
            // victim's position.
            this.listener.showScore(this.bombBalls.get(0).getColorIndex(), this.bombBalls.size(), this.bombBalls.getFirst().posX, this.bombBalls.getFirst().posY, 0);
        }
        Ball oldFirst = this.balls.getFirst();
        for (Ball victim : this.bombBalls) {
            this.balls.remove(victim);
            this.poppedBalls.add(victim);
            addMultiScore(victim);
            MarbleGameScreen.addEffect(BallEffect.obtain(GameConfig.resPath + "Bomb",
                            victim.getColorIndex(), true, victim.posX, victim.posY)
                    .setListener(new CollectBallScoreOne(this, victim)));
        }
        // Relinks so that every break the bomb opened gets a pending check, then clears the flag.
        if (this.explosionPending) {
            this.relinkBalls();
            this.explosionPending = false;
        }

        Ball newFirst;
        if (!this.balls.isEmpty()) {
            newFirst = this.balls.getFirst();
        } else {
            newFirst = null;
        }

        // When the bomb removed the first ball, the new first ball takes over the old one's state
        // so the chain's movement carries on.
        if (newFirst != null && newFirst != oldFirst) {
            newFirst.copyStateFrom(oldFirst);
        }

        int size = this.bombBalls.size();
        if (size > 0) {
            SoundPlayer.play("depth5");
        } else {
            SoundPlayer.play("collision");
        }
        this.applyProps(this.bombBalls);
    }

    /**
     * Hands the chain to the spawner about once per second; update calls this only while no ball
     * is falling and no check is pending.
     */
    private void tickSpawn(float delta) {
        this.sampleTimer += delta;
        if (this.sampleTimer > 1.0f) {
            this.sampleTimer = 0.0f;
            this.sampler.spawnBalls(this.balls);
        }
    }

    /**
     * 移除与 bombTarget 同色的所有球。
     */
    private void explodeBomb() {
        boolean found;
        if (this.bombTarget != null) {
            this.explodeList.clear();
            for (Ball ball : this.balls) {
                if (ball.getColorIndex() == this.bombTarget.getColorIndex()) {
                    this.explodeList.add(ball);
                }
                if (ball.kind == 5) {
                    MarbleGameScreen.addEffect(SpriteAnimation.obtain(GameConfig.resPath + "Bomb",
                            1, true, ball.posX, ball.posY));
                    this.explosionPending = true;
                    SoundPlayer.play("bomb");
                    for (int i = 0; i < MarbleGameScreen.instance.engines.length; i++) {
                        if (!MarbleGameScreen.instance.engines[i].equals(this)) {
                            MarbleGameScreen.instance.engines[i].bombCenter = ball;
                            MarbleGameScreen.instance.engines[i].bombX = ball.posX;
                            MarbleGameScreen.instance.engines[i].bombY = ball.posY;
                        }
                    }
                    found = false;
                    for (Iterator<Ball> it = balls.iterator(); it.hasNext(); ) {
                        Ball firstBall = it.next();
                        if (ball.isNearBy(firstBall)) {
                            for (int l = 0; l < explodeList.size(); l++) {
                                if (explodeList.get(l).equals(firstBall)) {
                                    found = true;
                                }
                            }
                            if (!found)
                                explodeList.add(firstBall);
                        }
                        break;
                    }
                }
			}
            // The copy is parked far off-screen before the reference is dropped below.
            this.bombTarget.posX = 10000.0f;
            this.bombTarget.posY = 10000.0f;
            
            for (Ball victim : this.explodeList) {
                this.poppedBalls.add(victim);
                this.balls.remove(victim);
                addMultiScore(victim);
                MarbleGameScreen.addEffect(BallEffect.obtain(GameConfig.resPath + "Bomb", victim.getColorIndex(), true,
                        victim.posX, victim.posY).setListener(new CollectBallScoreTwo(this, victim)));
            }
            this.relinkBalls();  // 同色爆球后重新检查链条连接
            this.bombTarget = null;
        }
    }

    /**
     * Same as advanceFollow except that setSlowSpeed is called after the segment is applied.
     */
    private void advanceLead(float delta) {
        Ball ball = this.balls.get(0);
        Ball ball2 = this.findNextSame(ball);
        TrackPath.Segment segment = this.track.selectSegment(ball2.getValue());
        ball.applySegment(segment);
        ball.setSlowSpeed();
        if (ball.tickStep(delta)) {
            this.pushBall(ball, ball.getTargetSpeed(), this.balls);
            if (this.balls.getLast().getValue() > (float)this.track.getPointCount()) {
                this.stateHolder.state = EngineState.OverState;
            }
        }
    }

    /**
     * Clears the debug points for a new test, then walks adjacent chain pairs. For each pair where
     * the later ball lies outside the ring of the earlier one, it tests the shrunk segment between
     * them against the path back to the flying ball's saved position. A crossing marks the ball
     * dead. The result is true on every path.
     */
    private boolean resolveCollision(Ball ball) {
        Ball prevBall;
        if (ball.isDead()) {
            return true;
        }

        if (GameData.drawDebugLines) {
            this.debugPoints.clear();
        }

        boolean isFirst = false;
        prevBall = null;

        for (Ball nextBall : this.balls) {
            if (!isFirst) {
                isFirst = true;
                prevBall = nextBall;
            } else if (nextBall.isOutsideRing(prevBall)) {
                float savedX = ball.getSavedX();
                float savedY = ball.getSavedY();
                if (checkSegmentHit(nextBall, prevBall, ball, savedX, savedY)) {
                    ball.markDead();
                    return true;
                }
                prevBall = nextBall;
            } else {
                prevBall = nextBall;
            }
        }
        return true;


    }

    /**
     * Looks at the ball just after the shot, then the one just before it. Each qualifies when its
     * colour matches, or either ball is kind 7, and it is not near-ringed with the shot. A
     * non-qualifying ball ends that side's search, and null comes back when neither side
     * qualifies.
     */
    private Ball findOppositeNeighbor(Ball flyingBall) {
        Ball prev = null;
        boolean found = false;
        for (Iterator<Ball> it = balls.iterator(); it.hasNext(); ) {
            Ball current = it.next();
            if (current == flyingBall) {
                found = true;
            } else if (found) {
                boolean colorMatch = current.kind == 7 || flyingBall.kind == 7
                        || current.getColorIndex() == flyingBall.getColorIndex();
                if (colorMatch && !current.isNearRing(prev)) {
                    return current;
                }
                break;
            }
            prev = current;
        }

        found = false;
        for (int i = balls.size() - 1; i >= 0; i--) {
            Ball current = balls.get(i);
            if (current == flyingBall) {
                found = true;
            } else if (found) {
                boolean colorMatch = current.kind == 7 || flyingBall.kind == 7
                        || current.getColorIndex() == flyingBall.getColorIndex();
                if (colorMatch && !current.isNearRing(prev)) {
                    return current;
                }
                return null;
            }
            prev = current;
        }
        return null;
    }

    /**
     * Places spawnGap balls one tile apart, all before the track start: with tile 32 and a gap of
     * 20, values run from -640 up to -32. The balls are not snapped here, and the spawn count
     * starts at the line-up size.
     */
    private void fillInitialBalls() {
        Ball ball;
        for (int i = 0; i < this.levelConfig.spawnGap; ++i) {
            ball = new Ball(Ball.pickColor(), (float) (TrackPath.getTileSize() * i - TrackPath.getTileSize() * this.levelConfig.spawnGap)).setRollEngine(this);
            this.balls.add(ball);
        }
        this.levelConfig.spawned = this.levelConfig.spawnGap;
    }

    /**
     * 判断两球间距是否小于 tileSize。
     */
    private boolean isWithinGap(float dist) {
        // Strict: a gap of exactly one tile is not too close.
        return dist < (float) TrackPath.getTileSize();
    }

    /**
     * 在链头生成新球。
     */
    private void spawnBall() {
        // In mode 0 a full counter sets levelDone and adds nothing. An empty chain gets one ball
        // at -tile. Otherwise a ball is added one tile behind the first only once the first has
        // reached value 0: with the first at 5 and tile 32, the new ball sits at -27.
        if (stateHolder.state != EngineState.OverState) {
            // mode 1：按生成数量逐步提速、增加生命
            if (MarbleGameScreen.instance.mode == 1 && Ball.unitSpeed < GameData.maxUnitSpeed) {
                // After each speed step the count is bumped by one, so the same multiple does not
                // fire again before the next spawn. With speedUpSpawns 50, spawned 50 raises unitSpeed
                // by 0.5 and becomes 51.
                if (this.levelConfig.spawned % GameData.speedUpSpawns == 0) {
                    this.levelConfig.spawned = this.levelConfig.spawned + 1;
                    Ball.setSpeedUnit(Ball.unitSpeed + 0.5f);
                    track.resetSegmentValues();
                }
                // Every 130 spawns adds a colour while colorCount is below maxColors. The bump also
                // counts toward progress().
                if (this.levelConfig.spawned % 130 == 0 && GameData.colorCount < GameData.maxColors) {
                    this.levelConfig.spawned = this.levelConfig.spawned + 1;
                    GameData.colorCount++;
                }
            }
            if (this.levelConfig.isFull()) {
                this.levelDone = true;
                return;
            }

            if (balls.isEmpty()) {
                balls.addFirst(new Ball(Ball.pickColor(),
                        (float) (0 - TrackPath.getTileSize())).setRollEngine(this));
                this.snapToTrack(this.balls.getFirst());
                this.levelConfig.spawned = this.levelConfig.spawned + 1;
            } else {
                Ball front = balls.getFirst();
                if (front.getValue() >= 0) {
                    balls.addFirst(new Ball(Ball.pickColor(),
                            front.getValue() - (float) TrackPath.getTileSize()).setRollEngine(this));
                    this.snapToTrack(this.balls.getFirst());
                    this.levelConfig.spawned = this.levelConfig.spawned + 1;
                }
            }
        }
    }

    /**
     * 将球按当前 track 值重新定位。
     */
    private void snapToTrack(Ball ball) {
        ball.moveTo(track.pointAt(ball.getValue()));
    }

    /**
     * 从 anchor 向前逐个检查，把距离过近的球往回挪到 tileSize 间距。
     *
     * @return 第一个间距等于或大于 tileSize 的球；没有或遇到冻结球时返回 null
     */
    public Ball findNeighborBehind(Ball anchor, float advanceAmount, boolean strict) {
        Ball result = null;

        if (anchor != null) {
            int idx = balls.indexOf(anchor);
            float tileSize = TrackPath.getTileSize();

            if (idx >= 0) {
                ListIterator<Ball> it = balls.listIterator(idx);

                for (; it.hasPrevious(); ) {
                    Ball current = it.previous();
                    if (strict && current.isFrozen()) {
                        return result;
                    }

                    float gap = Math.abs(current.getValue() - anchor.getValue());
                    if (gap == tileSize) {
                        return current;
                    } else if (gap < tileSize) {
                        current.advance(gap - tileSize);
                        this.snapToTrack(current);
                        anchor = current;
                    } else if (gap > tileSize) {
                        return current;
                    }
                } // for
            }
        }

        return result;
    }


    /**
     * Stops every running insertion tween of this engine at once.
     */
    public void clearTweens() {
        this.tweenManager.killAll();
    }

    /**
     * 每帧更新：生成新球、推进状态机、处理回落球和待检测项、发射球碰撞、
     * 炸弹、奖励结算扫描及随机加盾。
     *
     * @param delta 帧时间差
     */
    public void update(float delta) {
        // Depths come from the balls' number fields, not from their track values.
        if (balls.size() > 0) {
            this.topDepth = (int) balls.get(balls.size() - 1).number;
            this.firstDepth = (int) balls.get(0).number;
        }
        if (!this.balls.isEmpty() && this.balls.getLast() != null) {
            this.lastBallY = this.balls.getLast().getValue();
            for (Ball ball : this.balls) {
                ball.update(delta);
            }
        }
        // Runs every frame; spawnBall itself decides whether a ball is added.
        this.spawnBall();
        // The spawner waits while a ball is falling or a break is closing, so the list is not
        // reshaped mid-close.
        if (this.hangingBalls.isEmpty() && this.pendingChecks.isEmpty()) {
            this.tickSpawn(delta);
        }
        this.tweenManager.update(delta);
        if (!this.balls.isEmpty()) {
            this.updateState(delta);
            this.explodeBomb();
            for (Ball ball : this.hangingBalls) {
                // While a launched ball falls, its fall progress pushes the balls ahead of it
                // non-strictly, and findNeighborBehind pulls the balls behind it back to one-tile
                // spacing.
                if (ball.tickGravity(delta)) {
                    float offset = ball.getFallProgress();
                    this.pushChain(ball, offset, this.balls, false);
                    this.findNeighborBehind(ball, offset, false);
                }
                if (ball.isStopped()) {
                    this.hangingBalls.remove(ball);
                    // Java's % keeps the sign, so a negative distance always passes. With tile 32,
                    // a distance of 97 leaves 1 and restarts the first ball's step timer, while
                    // 100 leaves 4 and does not.
                    float distance = ball.getValue() - this.balls.get(0).getValue();
                    if (distance % (float) TrackPath.getTileSize() <= 1.0F) {
                        this.balls.get(0).resetStepTimer();
                    }
                    // Leaving right after the removal keeps the for-each iterator from detecting
                    // the change, and at most one ball lands per frame.
                    break;
                }
            }

            // 待检测项：冷却结束后每帧把 ballB 往回拉，两段靠拢后尝试消除
            for (int i = 0; i < this.pendingChecks.size(); i++) {
                PendingCheck check = this.pendingChecks.get(i);

                // A check still cooling down ends the loop for this frame, so every check after it
                // waits too.
                if (check.cooldown > 0) {
                    check.cooldown--;
                    break;
                }
                if (check.ballB.tickGravity(delta)) {
                    check.slide -= 0.625f;
                    if (check.slide < Ball.gravity) {
                        check.slide = Ball.gravity;
                    }

                    // A non-strict push, so a ball that is still frozen does not stop the pull.
                    pushChain(check.ballB, check.slide, this.balls, false);

                    if (check.isConnected()) {
                        check.cooldown = check.maxCooldown;
                        check.active = false;

                        // Found before the match attempt so that, when the break closes, the
                        // earliest ball of ballB's connected run can be launched afterwards.
                        Ball prevSame = findPrevSame(check.ballB);

                        boolean resolved;
                        // Retries the match with the check's kind as depth, without GAP handling
                        // and without a score update.
                        if (tryResolveChain(check.ballB, check.kind, false, false)) {
                            if (this.balls.indexOf(prevSame) == -1) {
                                prevSame = null;
                            }
                            resolved = true;
                        } else {
                            SoundPlayer.play("collision2");
                            resolved = false;
                        }

                        if (prevSame != null) {
                            this.hangingBalls.add(prevSame);
                            // Launch speed is minus the slide, plus kind * 0.5 + 1 when the match
                            // succeeded: kind 2 with slide -2.5 gives 4.5, or 2.5 without a match.
                            float launchVelocity = -check.slide;
                            prevSame.launch((resolved ? check.kind * 0.5f + 1.0f : 0.0f) + launchVelocity);
                        }
                    }
                }
            }

            // 清理已处理检查项
            Iterator<PendingCheck> itc = this.pendingChecks.iterator();
            while (itc.hasNext()) {
                if (!itc.next().active) itc.remove();
            }
        }

        // Runs every frame while the shooter has a ball in flight; resolveBall ignores the result
        // when nothing is hit.
        Ball flying = this.shooter.getFlyingBall();

        if (flying != null) {
            this.resolveBall(flying);
        }
        this.collectBombs();


        // 奖励结算：从轨道末端向后扫描，每隔一段飞出奖励并加分
        if (bonusMode && !finished) {
            // Moves back 60 points per frame and plays a small bomb sprite at each stop.
            this.scrollPos -= 60;
            float[] pos = this.track.pointAt(this.scrollPos);
            MarbleGameScreen.addEffect(SpriteAnimation.obtainScaled(GameConfig.resPath + "Bomb",
                    1, true, 0.5F, pos[0], pos[1]));
            // Since each step is 60, the distance from scrollStart is always a multiple of 30, so
            // every frame of the sweep spawns a treasure and shows the score added.
            if ((this.scrollStart - this.scrollPos) % 30 == 0) {
                int bid = MathUtil.randomInt(8);  // 随机选 8 种奖励图之一
                MarbleGameScreen.addEffect(Collectible.obtain(
                        GameConfig.resPath + "treasures", bid, true, pos[0], pos[1],
                        MarbleShooter.originX, MarbleShooter.originY));
                MarbleGameScreen.addEffect(FloatingText.obtain("+" + GameData.getInstance().addRoundedScore(250),
                        0xFFFFFF, pos[0], pos[1]));
            }
            // 扫描越过链尾时结束
            if (this.scrollPos < this.lastBallY) {
                this.finished = true;
                // Puts the result delay 5 below its end value.
                MarbleGameScreen.instance.resultDelay = MarbleGameScreen.instance.resultDelayEnd - 5;
            }
        }

        // mode 1：每 shieldInterval 帧随机给一个普通球加盾
        if (MarbleGameScreen.instance.mode == 1) {
            this.ticks++;
            // Every shieldInterval frames one random ball is picked; only a ball of kind 0 gets the
            // shield.
            if (this.ticks % GameData.shieldInterval == 0 && balls.size() > 0) {
                int ind = MathUtil.randomInt(balls.size());
                Ball sel = balls.get(ind);
                if (sel.kind == 0) sel.setShield();
            }
        }

        // Each engine's update lowers this one count, so with several engines it runs down once
        // per engine per frame.
        if (GameData.getInstance().bonusFramesLeft > 0) {
            GameData.getInstance().bonusFramesLeft--;
		}
    }

    /**
     * Starts a prop by type number from outside the chain, using the same timers and states as
     * applyProp but printing the prop's name instead of playing a sound; other type numbers do
     * nothing.
     */
    public void activateProp(int propType) {
        if (propType == 1) {
            System.out.println("BackProp");
            RollEngine.propBackTimer = 0.0F;
            this.stateHolder.state = EngineState.BackState;
            return;
        }
        if (propType == 2) {
            System.out.println("SlowProp");
            RollEngine.propSlowTimer = 0.0F;
            this.stateHolder.state = EngineState.SlowState;
            return;
        }
        if (propType == 3) {
            System.out.println("PauseProp");
            RollEngine.propPauseTimer = 0.0F;
            this.stateHolder.state = EngineState.PauseState;
            return;
        }
        if (propType == 4) {
            System.out.println("AimProp");
            this.shooter.resetTimer();
            return;
        }
        if (propType == 9) {
            System.out.println("FastProp");
            RollEngine.fastTimer = 0.0F;
            this.stateHolder.state = EngineState.FastState;
            return;
        }
    }

    /**
     * 确保 ball 后面的同环球与其保持正确间距（向前推）。
     *
     * @param ball 基准球
     */
    public void compactAfter(Ball ball) {
        // A ball not in the list gives index 0, which the check below rejects.
        int idx = this.balls.indexOf(ball) + 1;  // +1 = 下一球
        if (idx > 0 && idx < this.balls.size()) {
            Ball next = this.balls.get(idx);
            float dist = Math.abs(ball.getValue() - next.getValue());
            if (next.inSameRing(ball)) {
                // Up to seven strict pushes of advanceStep: with tile 32, a 28-unit gap closes
                // after four passes and the rest skip. A ball more than seven short stays short,
                // and a frozen ball does not move, though its passes still count.
                for (int i = 0; i < 7; i++) {
                    if (this.isWithinGap(dist)) {
                        this.pushBall(next, this.advanceStep, this.balls);
                        dist = Math.abs(ball.getValue() - next.getValue());
                    }
                }
            }
        }
    }


    /**
     * 登记一对待靠拢检测的同色球（kind 为 7 的球可与任意颜色配对）。
     * - ballA、ballB: 断口两侧的球
     * - kind: 靠拢后尝试消除时使用的深度
     */
    public void addPendingCheck(Ball ballA, Ball ballB, int kind) {
        // Returns without registering when either ball is null or when the colours differ and
        // neither ball is kind 7.
        if (ballA == null || ballB == null) return;
        if (ballA.kind != 7 && ballB.kind != 7 && ballA.getColorIndex() != ballB.getColorIndex()) return;
        if (ballB == null) return;

        // 已有相同球的检测项时覆盖，避免重复检测
        Iterator<PendingCheck> it = this.pendingChecks.iterator();
        while (it.hasNext()) {
            PendingCheck p = it.next();
            // The entry found keeps its kind, cooldown and slide; only its balls change and it is
            // made active again.
            if (p.ballB == ballB || p.ballA == ballA) {
                p.ballB = ballB;
                p.ballA = ballA;
                p.active = true;
                return;
            }
        }

        // A new check starts with a full cooldown of 16 frames and zero slide.
        this.pendingChecks.add(new PendingCheck(ballA, ballB, kind));
    }

    /**
     * Draws every ball, then in debug mode draws the recorded points in pairs. Pairs with z 0 (the
     * shrunk chain segment) and pairs with z 1 (the shot's path) get different colours.
     */
    public void renderBalls(RenderBatch batch) {
        Iterator<Ball> ballIt = this.balls.iterator();
        while (ballIt.hasNext()) {
            ballIt.next().draw(batch);
        }

        if (GameData.drawDebugLines) {
            for (int i = 0; i < this.debugPoints.size(); i += 2) {
                Vector3 point1 = this.debugPoints.get(i);
                Vector3 point2 = this.debugPoints.get(i + 1);

                if (point1.z == 0) {
                    batch.setColor(0xFF0000);
                } else {
                    batch.setColor(0x00FF00);
                }
                batch.drawLine(point1.x, point1.y, point2.x, point2.y);
            }
        }
    }

    /**
     * Draws only the balls whose number lies in the inclusive range from startIndex to endIndex.
     */
    public void renderRange(RenderBatch batch, int startIndex, int endIndex) {
        Iterator<Ball> ballIt = this.balls.iterator();
        while (ballIt.hasNext()) {
            Ball ball = ballIt.next();
            if (ball.number >= startIndex && ball.number <= endIndex) {
                ball.draw(batch);
            }
        }
    }

    /**
     * Parametric test: u runs along the first segment and v along the second, and endpoints count
     * as touching. For (0,0)-(2,2) against (0,2)-(2,0), d = -8 and u = v = 0.5, so they cross.
     * Parallel or collinear segments give d = 0 and false.
     */
    public boolean segmentsIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (d == 0) {
            return false;
        }

        float u = ((y1 - y3) * (x4 - x3) - (x1 - x3) * (y4 - y3)) / d;
        float v = ((y1 - y3) * (x2 - x1) - (x1 - x3) * (y2 - y1)) / d;

        return u >= 0 && u <= 1 && v >= 0 && v <= 1;
    }

    /**
     * 以 newBall 为中心尝试消除同色球。返回 true 表示消除成功。
     */
    public boolean tryResolveChain(Ball newBall, int depth, boolean isGap, boolean updateScore) {
        // Both ends start null so no stale break from a previous call is used; collectChain fills
        // a slot only when its scan stops early.
        chainEnds.clear();
        chainEnds.add(null);
        chainEnds.add(null);

        LinkedList<Ball> chain = this.collectChain(newBall, this.chainEnds);
        // Three or more balls, the shot included, are needed for a match.
        boolean eliminated = chain.size() > 2;

        if (eliminated) {
            this.listener.showScore(chain.get(0).getColorIndex(), chain.size(), chain.getFirst().posX, chain.getFirst().posY, depth);

            // GAP 奖励：球已失效，或连续消除深度依次递增（需 GameData.isPaused）
            int effectiveDepth = depth + 1;
            boolean streak;
            if (gapPending && effectiveDepth == gapStreak + 1) {
                streak = true;
            } else {
                gapPending = false;
                streak = false;
            }
            boolean streakBonus = GameData.isPaused && streak;
            // A dead shot is one resolveCollision saw crossing a break, which counts as a GAP on
            // its own; a streak counts only while GameData.isPaused.
            if (newBall.isDead() || streakBonus) {
                SoundPlayer.play("gap");
                // The stack passed on is one more than GameData's gapCount.
                int stacks = GameData.getInstance().gapCount + 1;
                GameData.getInstance().setDoubleNext(stacks);
                gapPending = true;
                gapStreak = effectiveDepth;
                MarbleGameScreen.addEffect(TextEffect.obtain(
                        "GAP! * " + GameData.getInstance().gapCount,
                        0xFF0000, MarbleShooter.originX, MarbleShooter.originY - 50.0F));
            }

            // 链首球被消除时，按剩余距离暂停推进
            Ball oldHead = balls.getFirst();
            float headValue = 0;
            boolean isHeadDestroyed = false;
            for (Ball chainBall : chain) {
                // headBall is the first ball at the time of the last insertion; if the match
                // removes it, its number is kept for the pause below.
                if (this.headBall != null && this.headBall.equals(chainBall)) {
                    headValue = this.headBall.number;
                    isHeadDestroyed = true;
                }
                if (!this.balls.remove(chainBall)) {
                    System.out.println("error remove ball!");
                }
                this.poppedBalls.add(chainBall);
                addMultiScore(chainBall);
                MarbleGameScreen.addEffect(BallEffect.obtain(GameConfig.resPath + "Bomb",
                                chainBall.getColorIndex(), true, chainBall.posX, chainBall.posY)
                        .setListener(new RemoveBallAction(this, chainBall)));

                // Repeated for each removed ball, but addPendingCheck overwrites the entry for the
                // same pair, so only one check remains; null ends are rejected there.
                if (!explosionPending) {
                    this.addPendingCheck(chainEnds.get(1), chainEnds.get(0), effectiveDepth);
                }
            }
            if (isHeadDestroyed && balls.size() > 0) {
                // PauseState runs until the timer reaches 10, so about (number gap / 40) /
                // normalSpeed seconds of pause remain: a gap of 80 with normalSpeed 0.5 starts the
                // timer at 6, leaving 4 seconds.
                propPauseTimer = 10.0f - ((this.balls.get(0).number - headValue) / 40.0f) / Ball.normalSpeed;
                if (propPauseTimer < 0.0f) {
                    propPauseTimer = 0.0f;
                }
                this.stateHolder.state = EngineState.PauseState;
            }
            // 爆炸消除后重新检查连接
            if (explosionPending) {
                this.relinkBalls();
                explosionPending = false;
            }
            // 链首变化后复制旧链首的状态
            Ball newHead = null;
            if (!balls.isEmpty()) {
                newHead = this.balls.getFirst();
            }
            if (newHead != null && newHead != oldHead) {
                newHead.copyStateFrom(oldHead);
            }

            if (chain.size() > 0) {
                // The sound depth is clamped to between 1 and 5, so an effective depth of 7 plays
                // depth5.
                SoundPlayer.play("depth" + (effectiveDepth < 1 ? 1 : effectiveDepth > 5 ? 5 : effectiveDepth));
            } else {
                SoundPlayer.play("collision");
            }
            // Props of the removed balls take effect after the pause above, so a state-changing
            // prop overrides that pause.
            this.applyProps(chain);
            return true;

        } else {
            // No match: refreshes the score display when asked.
            if (updateScore) {
                this.listener.update();
            }

            // 查找可配对的邻居，登记待检测项
            if (isGap) {
                Ball neighbor = this.findOppositeNeighbor(newBall);

                // The check is registered with the ball of smaller track value as ballA, so update
                // pulls the farther side back.
                if (neighbor != null && neighbor.getValue() > newBall.getValue()) {
                    addPendingCheck(newBall, neighbor, 0);
                    return false;
                } else if (neighbor != null && neighbor.getValue() < newBall.getValue()) {
                    addPendingCheck(neighbor, newBall, 0);
                    return false;
                }
            }
        }
        return false;
    }

    public float progress() {
        // Percentage of capacity spawned: 15 of 30 gives 50. It can pass 100 in mode 1, where
        // isFull never stops spawning and the speed and colour bumps add to the count.
        return 100.0F * (float)this.levelConfig.spawned / (float)this.levelConfig.capacity;
    }

    public void renderTrail(RenderBatch batch) {
        if (this.trail == null) return;
        if (this.trail.getMaxParticles() <= 0) return;
        // Advances the trail by a fixed 0.025 seconds per draw, whatever the real frame time.
        this.trail.update(0.025F);
        this.trail.draw(batch);
    }

    /**
     * Lets the shooter fire again.
     */
    public void shooterReset() {
        this.shooter.enableFire();
    }

    /**
     * Starts the bonus sweep at the track end; update walks scrollPos backwards from scrollStart
     * on each later call until it passes the last ball.
     */
    public void startBonus() {
        this.bonusMode = true;
        this.scrollStart = this.track.getPointCount();
        this.scrollPos = this.track.getPointCount();
    }

}
