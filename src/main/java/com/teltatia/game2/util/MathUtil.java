/*
 * Wraps libGDX's shared random generator behind several equivalent names, so callers using any of
 * them draw from one sequence, and computes the distance between two points.
 */
package com.teltatia.game2.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Random numbers from libGDX's shared generator, and distance.
 */
public class MathUtil {
    /** 0 to n - 1 (MathUtils.random(int) would include n). */
    public static int random(int n) {
        // n must be positive; n = 3 gives 0, 1 or 2.
        return MathUtils.random.nextInt(n);
    }

    public static int randomInt(int n) { return random(n); }

    public static int nextInt(int n) { return random(n); }

    /** a to b, both included. */
    public static int random(int a, int b) {
        // Example: random(1, 6) gives 1 to 6.
        return MathUtils.random(a, b);
    }

    public static int randomInt(int a, int b) { return random(a, b); }

    /** 0 (included) to 1 (excluded). */
    public static float randomFloat() {
        return MathUtils.random();
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return Vector2.dst(x1, y1, x2, y2);
    }
}
