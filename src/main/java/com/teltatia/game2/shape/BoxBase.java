/*
 * Holds a box's position and size, and derives its centre, its far edges and a hit test from them.
 */
package com.teltatia.game2.shape;

/**
 * A box in top-down screen coordinates: (x, y) is its top-left corner.
 */
public class BoxBase {
    public float x, y, width, height;

    public float centerX() {
        return x + width / 2;
    }

    public float centerY() {
        return y + height / 2;
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    /** x of values right-aligned in the box. */
    public float labelX() {
        return right();
    }

    public boolean contains(float px, float py) {
        // Both edges count: with x 10 and width 20, px 10 and px 30 are both inside.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
