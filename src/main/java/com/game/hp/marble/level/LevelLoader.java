/*
 * Builds a level's playfield from three fixed tables indexed by a layout number: the Bezier
 * control points of its tracks, the shooter's mode, position, rails and stands, and the ball
 * supply. setLevel picks the layout from the global level number and must run first, since every
 * other method reads the layout it stores; the screen then asks for the spawn counter, the number
 * of tracks, the shooter and each track by index. Every track has 44 values, so 22 points: one
 * start point and seven cubic segments.
 */
package com.game.hp.marble.level;

import com.game.hp.marble.Config;
import com.game.hp.marble.MarbleGameScreen;
import com.game.hp.marble.core.MarbleShooter;
import com.game.hp.marble.core.RollEngine;
import com.game.hp.marble.core.TrackPath;

import java.util.Vector;

/**
 * Serves a level's tracks, shooter and ball supply. Four layouts are reused over all levels:
 * level id % 4 picks one. Coordinates are the 480x800 portrait screen, y down.
 * Call order: setLevel, createSpawnCounter, count, createShooter, trackAt.
 */
public class LevelLoader {
    /**
     * Tracks per layout. Each track is x, y pairs of chained cubic Bezier control points
     * (1 + 3k points); balls enter at the first point and the hole is at the last.
     */
    private static final double[][][] TRACKS = {
            // 0: one track winding down the upper screen
            {{-20, 110, 120, 110, 260, 110, 400, 110, 480, 110, 480, 230, 400, 230, 293, 230, 187, 230, 80, 230,
                    0, 230, 0, 350, 80, 350, 187, 350, 293, 350, 400, 350, 480, 350, 480, 470, 400, 470, 307, 470,
                    213, 470, 120, 470}},
            // 1: two mirrored tracks
            {{-20, 110, 40, 110, 100, 110, 160, 110, 233, 110, 233, 220, 160, 220, 130, 220, 100, 220, 70, 220,
                    -3, 220, -3, 330, 70, 330, 100, 330, 130, 330, 160, 330, 233, 330, 233, 440, 160, 440, 133, 440,
                    107, 440, 80, 440},
                    {500, 110, 440, 110, 380, 110, 320, 110, 247, 110, 247, 220, 320, 220, 350, 220, 380, 220, 410, 220,
                            483, 220, 483, 330, 410, 330, 380, 330, 350, 330, 320, 330, 247, 330, 247, 440, 320, 440,
                            347, 440, 373, 440, 400, 440}},
            // 2: one track winding up from above the rail
            {{-20, 580, 120, 580, 260, 580, 400, 580, 493, 580, 493, 440, 400, 440, 293, 440, 187, 440, 80, 440,
                    -13, 440, -13, 300, 80, 300, 187, 300, 293, 300, 400, 300, 493, 300, 493, 160, 400, 160, 313, 160,
                    227, 160, 140, 160}},
            // 3: one track round the stands
            {{-20, 100, 113, 100, 247, 100, 380, 100, 413, 100, 440, 127, 440, 160, 440, 293, 440, 427, 440, 560,
                    440, 593, 413, 620, 380, 620, 287, 620, 193, 620, 100, 620, 67, 620, 40, 593, 40, 560, 40, 460,
                    40, 360, 40, 260}}};
    /**
     * Shooter per layout: {control mode (0 aim, 1 rail), x, y, horizontal rail end, vertical rail
     * end (100 or less: none), then x, y of each stand (two or more: the shooter hops between them)}.
     */
    private static final int[][] SHOOTERS = {
            {0, 240, 680, 0, 0},
            {0, 240, 640, 0, 0},
            {1, 80, 720, 400, 0},
            {0, 240, 300, 0, 0, 240, 300, 140, 480, 340, 480}};
    /** Ball supply per layout: {balls per track in story mode, starting chain, colours (1-7)}. */
    private static final int[][] SUPPLY = {{40, 20, 4}, {30, 15, 4}, {40, 20, 4}, {40, 20, 4}};
    /**
     * Row of TRACKS, SHOOTERS and SUPPLY for the current level, 0 to 3; it stays 0 until setLevel
     * runs.
     */
    private int layout;

    public void setLevel(int page, int index) {
        // Example: page 2, index 5 is global level 29, and 29 % 4 = 1, the two mirrored tracks.
        this.layout = (page * Config.levelsPerPage + index) % TRACKS.length;
        // Runs before any track of the new level is built in trackAt.
        TrackPath.clearRanges();
    }

    public RollEngine.SpawnCounter createSpawnCounter() {
        RollEngine.SpawnCounter counter = new RollEngine.SpawnCounter();
        // The three SUPPLY columns go to capacity, starting gap and level in that order; layout 1
        // gives 30, 15 and 4.
        counter.setCapacity(SUPPLY[this.layout][0]);
        counter.resetGap(SUPPLY[this.layout][1]);
        counter.setLevel(SUPPLY[this.layout][2]);
        return counter;
    }

    public int count() {
        // 1 for every layout but layout 1, which has 2; trackAt takes indices 0 to count() - 1.
        return TRACKS[this.layout].length;
    }

    public MarbleShooter createShooter(MarbleGameScreen game) {
        int[] s = SHOOTERS[this.layout];
        // Reset for every new shooter, so the static flag never carries over from an earlier
        // level.
        MarbleShooter.multiTarget = false;
        MarbleShooter shooter = new MarbleShooter(game, s[0], s[1], s[2]);
        shooter.startHorizontalDrag(s[3]);
        shooter.startVerticalDrag(s[4]);
        // Stand pairs start at index 5; layouts 0 to 2 have none, and layout 3 adds three, at
        // (240, 300), (140, 480) and (340, 480). A lone trailing value would be skipped.
        for (int i = 5; i + 1 < s.length; i += 2) {
            shooter.addTargetCircle(s[i], s[i + 1]);
        }
        return shooter;
    }

    public TrackPath trackAt(int i) {
        double[] xy = TRACKS[this.layout][i];
        Vector<double[]> points = new Vector<double[]>();
        // Turns each x, y pair into one point, e.g. -20, 110 becomes {-20, 110, 0}.
        for (int j = 0; j + 1 < xy.length; j += 2) {
            // The third value is TrackPath's range flag; these tracks have no hidden spans.
            points.add(new double[]{xy[j], xy[j + 1], 0});
        }
        return new TrackPath(points);
    }
}
