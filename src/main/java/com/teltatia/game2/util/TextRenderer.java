/*
 * Draws a string through a RenderBatch at (x, y) with an anchor, either after setting a colour or
 * in whatever colour the batch already has.
 */
package com.teltatia.game2.util;

import com.teltatia.render.batch.RenderBatch;

public class TextRenderer {
    /** Text in colour rgb (0xRRGGBB). */
    public static void draw(RenderBatch batch, String s, float x, float y, int anchor, int rgb) {
        batch.setColor(rgb);
        batch.drawString(s, x, y, anchor);
    }

    /** Text in the batch's current colour. */
    public static void drawText(RenderBatch batch, String s, float x, float y, int anchor) {
        batch.drawString(s, x, y, anchor);
    }
}
