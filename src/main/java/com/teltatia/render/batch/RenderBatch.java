/*
 * Screens draw with top-down canvas coordinates, and every drawing call adds the translate offset
 * and flips y against the canvas height before handing off to SpriteBatch. setSize must come
 * before drawing, since height starts at 0 and every flip is taken from it. setCamera fixes the
 * projection, and setTransform layers the camera offset and zoom on top. The pen colour is swapped
 * into the batch colour only for the length of a solid fill or line, then the image tint is put
 * back.
 */
package com.teltatia.render.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.teltatia.ui.graphics.Font;

/**
 * The one batch the game draws with: a SpriteBatch with J2ME Graphics-style calls.
 * <p>
 * Coordinates: screens draw in the canvas given to setSize (480x800) with y growing downwards, as
 * touches reach them. The projection stays libGDX's y-up one, so textures, the built-in font and
 * particle sprites need no flipping. Every call here, and draw(TextureRegion, x, y, originX,
 * originY, w, h, scaleX, scaleY, rotation) as SpriteFrame uses it, takes top-down coordinates and
 * maps a box at y with height h to height - y - h; that alone puts all eight orientation cases of
 * SpriteFrame.drawWithParts on the same part box, rotations turning counter-clockwise on screen.
 * Particles are placed bottom-up already and draw as sprite vertices, which pass unflipped.
 * translate() is kept in batchX/batchY in the y-up space (batchY = -dy), the shift Particle adds.
 * <p>
 * The projection is the stage camera's view at rest; camera follow and pinch zoom reach the batch
 * only through setTransform (GameBase.updateCamera).
 * <p>
 * Colour: as in J2ME, an int colour (setColor(int) and its other spellings) is the pen for
 * fillRect, lines, arcs and text but does not tint images (the game clears with an int colour and
 * then draws sprites); setTint(int) and setColor(r, g, b, a) tint images and also become the pen.
 * red/green/blue hold the pen's components.
 */
public class RenderBatch extends SpriteBatch {
    /** Stretch the canvas over the whole window; false draws one canvas unit per window pixel. */
    public static boolean scaleToFit;
    /**
     * Font.create with size 0 gives the 15 px base size; every batch starts with this one shared
     * instance, so changing its public fields changes text for every batch still using it.
     */
    public static Font defaultStyle = Font.create(0, 0, 0);
    /**
     * Sums of all translate calls, in y-up batch space; nothing here resets them, so a translate
     * stays in force until an opposite translate cancels it.
     */
    public float batchX, batchY;
    /**
     * Mirror the pen's components; both setColor overloads write them.
     */
    public float red = 1, green = 1, blue = 1;
    /**
     * Colour for fills, lines and text, kept apart from the SpriteBatch tint that colours images.
     */
    private final Color pen = new Color(Color.WHITE);
    private float width, height;
    private Font font = defaultStyle;
    /**
     * Rebuilt by setCamera; clipRect also uses it to turn boxes into window pixels.
     */
    private final OrthographicCamera view = new OrthographicCamera();
    /**
     * A 1x1 white texture that fillRect and drawLine stretch and tint with the pen.
     */
    private final TextureRegion white;

    public RenderBatch() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new TextureRegion(new Texture(pixmap));
        // The Texture already holds the pixel data, so the pixmap is no longer needed.
        pixmap.dispose();
    }

    public void setSize(int width, int height) {
        this.width = width;
        // Height is the axis every y flip is taken from; e.g. 800 maps canvas y 0 to the top of
        // the view.
        this.height = height;
    }

    public void setCamera(OrthographicCamera camera) {
        // With scaleToFit the view spans the camera's viewport, so the canvas stretches over the
        // window; otherwise it spans the window's pixel size, so one unit is one pixel. Only the
        // camera's viewport size is used, not its position or zoom.
        view.setToOrtho(false, scaleToFit ? camera.viewportWidth : Gdx.graphics.getWidth(), scaleToFit ? camera.viewportHeight : Gdx.graphics.getHeight());
        setProjectionMatrix(view.combined);
    }

    /** Offsets in window pixels (y up) and zoom, as GameBase.updateCamera computes them. */
    public void setTransform(int offX, int offY, float sx, float sy) {
        // Window pixels become view units by the ratio of view size to window size; e.g. a
        // 960-pixel-wide window over a 480-unit view halves offX. The matrix is translate then
        // scale, so points are scaled about the origin first and then shifted.
        setTransformMatrix(new Matrix4().translate(offX * view.viewportWidth / Gdx.graphics.getWidth(), offY * view.viewportHeight / Gdx.graphics.getHeight(), 0).scale(sx, sy, 1));
    }

    /** 0xRRGGBB; the alpha byte is ignored. */
    public void setColor(int rgb) {
        // Bytes come out by shift and mask; e.g. 0xFF8000 gives 1, 128/255 (about 0.50) and 0.
        // Only the pen changes, so the image tint stays as it was.
        pen.set(red = (rgb >> 16 & 255) / 255f, green = (rgb >> 8 & 255) / 255f, blue = (rgb & 255) / 255f, 1);
    }

    /**
     * These spellings all forward to setColor(int), so they also leave the image tint alone.
     */
    public void setColorRgb(int rgb) { setColor(rgb); }

    public void setRgb(int rgb) { setColor(rgb); }

    /**
     * An int overload, separate from SpriteBatch's setPackedColor(float), which fillRect and
     * drawLine call with float bits; an int argument picks this one.
     */
    public void setPackedColor(int rgb) { setColor(rgb); }

    /** The int colour that also tints images. */
    public void setTint(int rgb) {
        // setColor(int) fills red, green and blue first, so the next call can pass them to the
        // batch tint at full alpha.
        setColor(rgb);
        setColor(red, green, blue, 1);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        // The batch tint and the pen are written together so they agree.
        super.setColor(r, g, b, a);
        pen.set(red = r, green = g, blue = b, a);
    }

    public void setAdditive(boolean additive) {
        // GL_ONE as the destination factor adds the source onto what is already drawn; otherwise
        // the usual alpha blending applies.
        setBlendFunction(GL20.GL_SRC_ALPHA, additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void setBlendFunc(int src, int dst) { setBlendFunction(src, dst); }

    public void translate(float dx, float dy) {
        batchX += dx;
        // Subtracted because canvas y grows downwards while batch space grows upwards.
        batchY -= dy;
    }

    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY, float w, float h, float scaleX, float scaleY, float rotation) {
        // e.g. canvas height 800, box y = 100 and h = 50 land at 800 - 100 - 50 = 650, the box's
        // bottom edge in y-up space. Only this overload is overridden; the other SpriteBatch draw
        // overloads pass through unflipped.
        super.draw(region, x + batchX, height - y - h + batchY, originX, originY, w, h, scaleX, scaleY, rotation);
    }

    public void fillRect(float x, float y, float w, float h) {
        // The image tint is saved, the pen swapped in for this one quad, then the tint restored.
        // The five-argument super.draw is not overridden here, so the flip is applied only once.
        float tint = getPackedColor();
        setPackedColor(pen.toFloatBits());
        super.draw(white, x + batchX, height - y - h + batchY, w, h);
        setPackedColor(tint);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {
        // dy is y1 - y2 because y flips; e.g. canvas (0, 0) to (10, 10) gives a length of about
        // 14.14 at -45 degrees, running down and to the right on screen.
        float dx = x2 - x1, dy = y1 - y2, tint = getPackedColor();
        setPackedColor(pen.toFloatBits());
        // A strip one unit tall with origin (0, 0.5), moved down 0.5, so it is centred on the line
        // and rotates about the start point; calling super skips this class's flip override.
        super.draw(white, x1 + batchX, height - y1 + batchY - 0.5f, 0, 0.5f, (float) Math.sqrt(dx * dx + dy * dy), 1, 1, 1, MathUtils.atan2(dy, dx) * MathUtils.radDeg);
        setPackedColor(tint);
    }

    /** J2ME drawArc: the outline of the ellipse in the box, angles in degrees counter-clockwise from 3 o'clock. */
    public void drawArc(float x, float y, int w, int h, int startAngle, int arcAngle) {
        // One segment per 10 degrees, at least one; integer division, so arcAngle 90 gives 9
        // segments and 5 gives 1.
        int n = Math.max(1, Math.abs(arcAngle) / 10);
        float px = 0, py = 0;
        for (int i = 0; i <= n; i++) {
            // Float division spreads the angles evenly; a negative arcAngle steps clockwise.
            float a = (startAngle + arcAngle * i / (float) n) * MathUtils.degRad;
            // 1 - sin because canvas y grows downwards; e.g. angle 90 gives qy = y, the top of the
            // box.
            float qx = x + w / 2f * (1 + MathUtils.cos(a)), qy = y + h / 2f * (1 - MathUtils.sin(a));
            // The first point is only remembered; each later point joins the previous one.
            if (i > 0) drawLine(px, py, qx, qy);
            px = qx;
            py = qy;
        }
    }

    /** Until endClip, only the box draws. */
    public void clipRect(float x, float y, float w, float h) {
        // Flushing first keeps what was batched before from being cut by the new scissor.
        flush();
        Rectangle clip = new Rectangle();
        // The box is flipped like a draw, then mapped through the view and the current transform,
        // so camera offset and zoom move the clip with the drawing.
        ScissorStack.calculateScissors(view, getTransformMatrix(), new Rectangle(x + batchX, height - y - h + batchY, w, h), clip);
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // Sizes are clamped at 0; HdpiUtils converts logical pixels to back-buffer pixels on HiDPI
        // screens.
        HdpiUtils.glScissor((int) clip.x, (int) clip.y, Math.max(0, (int) clip.width), Math.max(0, (int) clip.height));
    }

    public void endClip() {
        // Clipped draws must reach the GPU before the scissor test is turned off.
        flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    /**
     * The font is held by reference, so later changes to its fields show up in text drawn here.
     */
    public void setFont(Font font) { this.font = font; }

    public void setStyle(Font font) { this.font = font; }

    public Font getFont() { return font; }

    /** Text in the pen colour, its J2ME anchor point (e.g. 20 = TOP|LEFT, 3 = centred) at (x, y). */
    public void drawString(String s, float x, float y, int anchor) {
        // Only y is flipped, with no height subtracted; the anchor decides which part of the text
        // sits at the point, and Font.draw works in y-up space.
        font.draw(this, s, x + batchX, height - y + batchY, anchor, pen);
    }

    public void drawText(String s, float x, float y, int anchor) { drawString(s, x, y, anchor); }
}
