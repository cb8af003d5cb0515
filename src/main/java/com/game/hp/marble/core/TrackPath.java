/*
 * Turns a level's chain of cubic Bezier control points into a dense list of track points about one
 * unit of arc length apart. Each point holds x, y, heading in degrees, and a zero. Control points
 * flagged in their third value mark index ranges, which go into a static list shared by all
 * instances; getGapRanges derives the stretches between those ranges. selectSegment picks a speed
 * band for a track position from point-count thresholds and switches on the screen's danger mode
 * from the engine's depths. setEngine must be called before selectSegment.
 */
package com.game.hp.marble.core;

import com.game.hp.marble.GameData;
import com.game.hp.marble.Config;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.level.curve.BezierCurve;
import com.teltatia.game2.GameState;

import java.util.ArrayList;
import java.util.Vector;

public class TrackPath {
    private static int resolution = 1;
    /**
     * With resolution 1, tileSize stays 32.
     */
    private static int tileSize = (32 / resolution);
    /**
     * Static lists outlive any one path: addRange only appends, and only clearRanges empties them.
     */
    private static ArrayList<int[]> rangeList = new ArrayList<>();
    private static ArrayList<int[]> gapList = new ArrayList<>();
    public boolean rolling;
    private boolean airborne;
    private RollEngine engine;
    private Segment endSegment;
    public ArrayList<float[]> points = new ArrayList<>();
    /**
     * Centring offsets: on an 800x480 screen offsetX is 160 and offsetY is -160.
     */
    public int offsetX = (GameState.screenWidth - GameState.screenHeight) / 2;
    public int offsetY = (GameState.screenHeight - GameState.screenWidth) / 2;
    private Segment[] segments = new Segment[5];
    private float[] lastPoint = new float[4];
    private Vector<double[]> controlPoints;

    /**
     * Speed band: value is the speed handed out, and limit is the point index at or beyond which
     * selectSegment picks the band.
     */
    public static class Segment {
        public float step;
        public int limit;
        public float value;

        public Segment(float value, float step, int limit) {
            this.value = value;
            this.step = step;
            this.limit = limit;
        }
    }

    public static int getTileSize() {
        return tileSize;
    }

    public static int baseTileSize() {
        return 32;
    }

    public TrackPath(Vector<double[]> controlPoints) {
        this.controlPoints = controlPoints;
        if (GameData.isWide) {
            // Wide mode shifts the path by both centring offsets plus the level's map shift;
            // otherwise only the map shift applies, horizontally.
            buildPath((float) (this.offsetX + Config.mapShiftX[MarbleGameScreen.instance.levelId]), (float) this.offsetY);
        } else {
            buildPath(Config.mapShiftX[MarbleGameScreen.instance.levelId], 0.0f);
        }
        // Must follow buildPath, because segment limits are fractions of the point count.
        initSegments();
    }

    // Samples each cubic segment and emits a point every minSegLength units of arc length.
    private void buildPath(float offsetX, float offsetY) {
        double[] xPoints = new double[4];
        double[] yPoints = new double[4];
        double minSegLength = resolution;
        this.lastPoint[0] = -100.0f;
        this.lastPoint[1] = -100.0f;
        double nextX = 0.0d;
        double segmentLength = 0.0d;
        boolean rangeOpen = false;
        int rangeStart = -1;
        double nextY = 0.0d;
        boolean rangeEnding = false;
        // About 50000 samples per cubic; chord lengths are summed, and a point is emitted each
        // time the sum reaches minSegLength, so a cubic 300 units long yields about 300 points.
        double stepSize = 1.9999999494757503e-05d;
        // Steps by 3 so consecutive cubics share an end control point; 10 control points give
        // cubics at 0, 3 and 6, and leftovers under 4 are ignored.
        for (int idx = 0; idx < this.controlPoints.size() && this.controlPoints.size() - idx >= 4; idx += 3) {
            double[] p0 = this.controlPoints.elementAt(idx + 0);
            double[] p1 = this.controlPoints.elementAt(idx + 1);
            double[] p2 = this.controlPoints.elementAt(idx + 2);
            double[] p3 = this.controlPoints.elementAt(idx + 3);
            // A control point flagged with 1.0 opens a range; the next flagged one closes it.
            if (p0[2] == 1.0d) {
                if (p0[2] == 1.0d && !rangeOpen) {
                    rangeOpen = true;
                }
                // The closing flag only counts once a point has been emitted since opening, so the
                // flag that opened a range cannot also close it.
                if (p0[2] == 1.0d && rangeOpen && rangeStart >= 0) {
                    rangeEnding = true;
                }
            }
            xPoints[0] = p0[0];
            xPoints[1] = p1[0];
            xPoints[2] = p2[0];
            xPoints[3] = p3[0];
            yPoints[0] = p0[1];
            yPoints[1] = p1[1];
            yPoints[2] = p2[1];
            yPoints[3] = p3[1];
            BezierCurve xCoords = new BezierCurve(BezierCurve.CUBIC, xPoints);
            BezierCurve yCoords = new BezierCurve(BezierCurve.CUBIC, yPoints);
            for (double d = 0.0d; d < 1.0d; d += stepSize) {
                double x = xCoords.evaluate(d);
                double y = yCoords.evaluate(d);
                nextX = xCoords.evaluate(d + stepSize);
                nextY = yCoords.evaluate(d + stepSize);
                segmentLength = Math.sqrt((x - nextX) * (x - nextX) + (y - nextY) * (y - nextY)) + segmentLength;
                if (segmentLength >= minSegLength) {
                    // The point sits at the chord midpoint plus the offset; its heading is atan2
                    // of the chord converted to degrees.
                    float[] currentPoint = new float[]{(float) ((x + nextX) / 2.0d + offsetX), (float) ((y + nextY) / 2.0d + offsetY), (float) (Math.atan2(nextY - y, nextX - x) * 180.0d / 3.1415927410125732d), 0.0f};
                    if (rangeOpen && rangeStart < 0) {
                        // The range starts at the first point emitted after the opening flag.
                        rangeStart = this.points.size();
                    }
                    this.points.add(currentPoint);
                    segmentLength = 0.0d;
                }
                // Checked inside the sampling loop, so a range closes at the first sample of the
                // closing cubic; its end is the point count at that moment, one past the last
                // point.
                if (rangeEnding && rangeStart >= 0) {
                    addRange(rangeStart, this.points.size());
                    rangeStart = -1;
                    rangeEnding = false;
                    rangeOpen = false;
                }
            }
        }
        // Final point at the last sampled position with heading 0; with fewer than 4 control
        // points it lands at the offset itself.
        this.points.add(new float[]{(float) nextX + offsetX, (float) nextY + offsetY, 0.0f, 0.0f});
    }

    public static ArrayList<int[]> getRangeList() {
        return rangeList;
    }

    public static void clearRanges() {
        rangeList.clear();
        gapList.clear();
    }

    private void initSegments() {
        // Limits scale with path length; segment 3 has limit 0, so the search in selectSegment
        // always matches by index 3 for any p of 0 or more.
        this.segments[0] = new Segment(Ball.crawlSpeed, 0.025f, (int) (this.points.size() * GameData.crawlFraction));
        this.segments[1] = new Segment(Ball.slowSpeed, 0.025f, (int) (this.points.size() * GameData.slowFraction));
        this.segments[2] = new Segment(Ball.normalSpeed, 0.025f, (int) (this.points.size() * GameData.normalFraction));
        this.segments[3] = new Segment(Ball.normalSpeed * 2.0f, 0.025f, 0);
        this.segments[4] = new Segment(Ball.mediumSpeed, 0.025f, GameData.maxBallSpeed);
        this.endSegment = new Segment(Ball.mediumSpeed, 0.025f, (int) (this.points.size() * GameData.endFraction));
    }

    public void addRange(int start, int end) {
        rangeList.add(new int[]{start, end});
    }

    public void setEngine(RollEngine e) {
        this.engine = e;
    }

    public float[] pointAt(float r) {
        // Out-of-range input (negative, or at or past the size) falls back to the first point.
        if (r >= ((float) this.points.size()) || r < 0.0f) {
            return this.points.get(0);
        }
        // A fractional position is truncated, so 12.7 reads point 12.
        return this.points.get((int) r);
    }

    public Segment selectSegment(float p) {
        // The airborne flag persists between calls: it is set while topDepth is below
        // maxBallSpeed, and cleared once p passes the end limit or firstDepth exceeds
        // maxBallSpeed.
        if (this.engine.topDepth < GameData.maxBallSpeed) {
            this.airborne = true;
        }
        if (p > this.endSegment.limit || this.engine.firstDepth > GameData.maxBallSpeed) {
            this.airborne = false;
        }
        // This default only survives for negative p, because the search below always hits segment
        // 3's limit of 0.
        Segment seg = !this.airborne ? this.segments[2] : this.endSegment;
        // Checks segments 0 to 3 in order and takes the first whose limit is at or below p; with
        // limits 900, 700, 500, a p of 750 picks segment 1.
        for (int i = 0; i < this.segments.length - 1; i++) {
            if (p >= this.segments[i].limit) {
                seg = this.segments[i];
                break;
            }
        }
        if (this.engine.topDepth > this.segments[0].limit) {
            // Music restarts only on the switch into danger mode, not on every call.
            if (!MarbleGameScreen.instance.dangerMode) {
                MarbleGameScreen.instance.dangerMode = true;
                MarbleGameScreen.instance.playLevelMusic();
            }
            if (!this.rolling) {
                this.rolling = true;
            }
        } else {
            // rolling follows topDepth against the crawl limit; dangerMode is never cleared here.
            this.rolling = false;
        }
        return seg;
    }

    public ArrayList<int[]> getGapRanges() {
        // Appends to the static gapList on each call without clearing it, keeping a 50-point
        // margin around each range. With ranges [100,300] and [500,800] and 1000 points, the gaps
        // are [0,50], [350,450] and [850,1000]. No ranges means no gaps.
        int ps = getPointCount();
        for (int i = 0; i < rangeList.size(); i++) {
            if (i == 0) {
                // A range starting at index 0 gives an empty first gap [0,0].
                if (rangeList.get(i)[0] == 0) {
                    gapList.add(new int[]{0, rangeList.get(i)[0]});
                } else {
                    gapList.add(new int[]{0, rangeList.get(i)[0] - 50});
                }
                if (rangeList.size() == 1) {
                    gapList.add(new int[]{rangeList.get(i)[1] + 50, ps});
                }
            } else if (i >= 1) {
                if (rangeList.size() > 1) {
                    gapList.add(new int[]{rangeList.get(i - 1)[1] + 50, rangeList.get(i)[0] - 50});
                }
                if (i == rangeList.size() - 1) {
                    gapList.add(new int[]{rangeList.get(i)[1] + 50, ps});
                }
            }
        }
        return gapList;
    }

    public int getPointCount() {
        return this.points.size();
    }

    public ArrayList<float[]> getPoints() {
        return this.points;
    }

    /**
     * Restores speeds from Ball's current values; limits stay as set in initSegments.
     */
    public void resetSegmentValues() {
        this.segments[0].value = Ball.crawlSpeed;
        this.segments[1].value = Ball.slowSpeed;
        this.segments[2].value = Ball.normalSpeed;
        this.segments[3].value = Ball.normalSpeed * 2.0f;
        this.segments[4].value = Ball.mediumSpeed;
        this.endSegment.value = Ball.mediumSpeed;
    }
}
