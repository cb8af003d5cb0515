/*
 * Every instance shares one static BitmapFont and one GlyphLayout, and rescales that font to its
 * own size before measuring or drawing, so a Font holds only size, spacing and offset. Because the
 * state is shared, each use of base is correct only straight after scaled() has run for the same
 * instance, and fonts should be used from one thread.
 */
package com.teltatia.ui.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * A font of a pixel size: libGDX's built-in 15 px BitmapFont, scaled, with letter spacing and a
 * text offset. It is also the text style the game copies from RenderBatch.defaultStyle. The
 * built-in font has one face and style, so those arguments of create are not used.
 */
public class Font {
    private static final float BASE_SIZE = 15;
    /**
     * The one font all sizes draw with; its scale changes with each call.
     */
    private static final BitmapFont base = new BitmapFont();
    private static final GlyphLayout layout = new GlyphLayout();
    public int size, spacing, offsetX, offsetY;

    /**
     * Copies all four fields, so changes to the copy leave the source alone.
     */
    public Font(Font font) {
        size = font.size;
        spacing = font.spacing;
        offsetX = font.offsetX;
        offsetY = font.offsetY;
    }

    private Font(int size) {
        this.size = size;
    }

    /** J2ME Font.getFont(face, style, size); size is in pixels, 0 for the font's own size. */
    public static Font create(int face, int style, int size) {
        // 0 maps to the base 15; any other value is used as given.
        return new Font(size == 0 ? (int) BASE_SIZE : size);
    }

    /** This font at size n. */
    public Font forSize(int size) {
        Font font = new Font(this);
        font.size = size;
        return font;
    }

    public Font getFont(int size) { return forSize(size); }

    private BitmapFont scaled() {
        // The scale is size over 15; e.g. size 30 gives 2.0, and 0 or negative sizes are clamped
        // to 1, giving 1/15.
        base.getData().setScale(Math.max(size, 1) / BASE_SIZE);
        return base;
    }

    public float getLineHeight() {
        return scaled().getLineHeight();
    }

    public float charWidth(char c) {
        BitmapFont.Glyph glyph = scaled().getData().getGlyph(c);
        // A character with no glyph falls back to the space width; spacing is added to every
        // character.
        return (glyph != null ? glyph.xadvance * base.getScaleX() : base.getSpaceXadvance()) + spacing;
    }

    public void setSpacing(int spacing) { this.spacing = spacing; }

    public void resetSpacing() { spacing = 0; }

    /** Shifts the text drawn in this style, in pixels (y up). */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Draws s with its J2ME anchor point at (x, y) in the y-up batch space. */
    public void draw(Batch batch, String s, float x, float y, int anchor, Color color) {
        // Scaling and colouring come first so setText measures at this font's size.
        scaled().setColor(color);
        layout.setText(base, s);
        // Spacing is counted between characters, not after the last; e.g. "Hi" with spacing 2 adds
        // 2, and an empty string adds nothing.
        float w = layout.width + spacing * Math.max(0, s.length() - 1);
        // Anchor bit 1 centres horizontally and bit 8 right-aligns, otherwise the text is
        // left-aligned; e.g. w = 60 with bit 1 moves x left by 30.
        x += offsetX - ((anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0);
        // BitmapFont draws downward from y, so without bits 2, 32 or 64 the top of the text sits
        // at y; bit 2 raises it by half the height (height 12 adds 6), bit 32 by the full height,
        // and bit 64 by the cap height.
        y += offsetY + ((anchor & 2) != 0 ? layout.height / 2 : (anchor & 32) != 0 ? layout.height : (anchor & 64) != 0 ? base.getCapHeight() : 0);
        // With no spacing the string draws in one call; otherwise each character draws alone and x
        // moves on by charWidth, which includes the spacing.
        if (spacing == 0) {
            base.draw(batch, s, x, y);
        } else {
            for (int i = 0; i < s.length(); i++) {
                base.draw(batch, s.substring(i, i + 1), x, y);
                x += charWidth(s.charAt(i));
            }
        }
    }
}
