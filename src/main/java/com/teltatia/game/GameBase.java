/*
 * Runs a libGDX game with two stages, a world stage whose camera pans and zooms and a fixed UI
 * stage, both fed by one input broadcaster together with a pinch-zoom gesture detector. Touches on
 * the world stage come back through the final touchDown, touchMove and touchUp methods, which flip
 * y, record per-pointer state in the touch arrays and only then call the subclass hooks. Zooming
 * and panning both end in updateCamera, which clamps the camera to the viewport and writes the
 * world batch transform. Each render eases zoom toward targetZoom, draws world, UI and overlays in
 * that order, then sleeps to hold the frame-rate limit.
 */
package com.teltatia.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.teltatia.sprite.SpriteSheet;
import com.teltatia.game2.GameState;
import com.teltatia.assets.TextureManager;
import com.teltatia.gdx.scenes.scene2d.Scene2dStage;
import com.teltatia.render.batch.RenderBatch;

import java.util.Vector;

public abstract class GameBase implements com.badlogic.gdx.ApplicationListener {
    public static boolean showFps, stretch = true;
    private long lastFrameTime, lastFpsTime;
    public GameStage worldStage, uiStage;
    public OrthographicCamera worldCamera, uiCamera;
    /**
     * Static handle set by the constructor, so it points at the most recently constructed game.
     */
    public static GameBase instance;
    public int touchCount;
    public boolean cameraFollow;
    public int viewX, viewY, viewWidth, viewHeight;
    public float savedZoom;
    /**
     * Sizes the three touch arrays when they are created; the touch handlers ignore pointers at or
     * above it.
     */
    int maxTouches = 10;
    public Vector2[] touchDown = new Vector2[maxTouches];
    public Vector2[] touchStart = new Vector2[maxTouches];
    private int fpsLimit = 60;
    /**
     * Integer division: the default limit of 60 gives 16 ms per frame.
     */
    private int frameDelayMs = 1000 / fpsLimit;
    private boolean clampCamera = true;
    public int viewOffsetX, viewOffsetY;
    final Matrix4 matrix = new Matrix4();

    private InputBroadcaster inputMux = new InputBroadcaster();

    public Vector2[] touchPos = new Vector2[maxTouches];
    /**
     * Scale applied to the world batch; the world camera's zoom holds its inverse.
     */
    private float zoom = 1;
    public Vector<Scene2dStage> overlays = new Vector<Scene2dStage>();

    /**
     * Filling every slot up front lets the touch handlers call set on any pointer below maxTouches
     * without null checks.
     */
    public GameBase() {
        for (int i = 0; i < touchDown.length; i++) touchDown[i] = new Vector2();
        for (int i = 0; i < touchStart.length; i++) touchStart[i] = new Vector2();
        for (int i = 0; i < touchPos.length; i++) touchPos[i] = new Vector2();
        instance = this;
    }

    public void onCharPressed(char c) {
    }

    /**
     * Needs create to have run, since it uses worldCamera and updateCamera uses the world stage
     * batch; a zoom of 2 gives camera zoom 0.5 and batch scale 2.
     */
    public void setZoom(float newZoom) {
        zoom = newZoom;
        worldCamera.zoom = 1 / newZoom;
        updateCamera();
    }

    public void onTouchDown(float x, float y, int pointer) {
    }

    public void onKeyDown(int keycode) {
    }

    public void setViewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;

        // minZoom becomes the ratio of screen width to viewport width, so with both at 800 a pinch
        // cannot zoom below 1.
        minZoom = GameState.screenWidth / viewWidth;
        updateCamera();
    }

    public void addInputProcessor(com.badlogic.gdx.InputProcessor proc) {
        inputMux.addProcessor(proc);
    }

    public abstract void drawWorld(RenderBatch b);

    public void setCameraFollow(boolean state) {
        cameraFollow = state;
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    @Override
    public void pause() {
    }

    @Override
    public void create() {
        // Runs before the stages exist, so worldStage and worldCamera are still null inside
        // createWorld.
        createWorld();
        worldStage = new WorldStage(this, GameState.screenWidth, GameState.screenHeight, stretch);
        worldCamera = worldStage.getCamera();

        uiStage = new UiStage(this, GameState.viewWidth, GameState.viewHeight, stretch);
        uiCamera = uiStage.getCamera();
        // Places the UI camera so its viewWidth by viewHeight view starts at the left edge and
        // ends at the top of the screen height.
        uiCamera.position.x = GameState.viewHalfWidth;
        uiCamera.position.y = GameState.screenHeight - GameState.viewHalfHeight;

        Gdx.input.setInputProcessor(inputMux);

        // The broadcaster hands every event to the UI stage, then the world stage, then the
        // gesture detector, whatever each one returns, so this order is only the order of
        // delivery.
        addInputProcessor(uiStage);
        addInputProcessor(worldStage);

        addInputProcessor(new GestureDetector(new ZoomGestureListener(this)));

        // Last, because updateCamera needs both the world camera and the world stage batch.
        setViewport(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public abstract void createWorld();

    public void setFpsLimit(int fpsLimit) {
        this.fpsLimit = fpsLimit;
        // A limit of 0 gives no delay, and render skips sleeping for any fpsLimit that is not above 0.
        frameDelayMs = fpsLimit == 0 ? 0 : 1000 / fpsLimit;
    }

    public void onUpdate() {
    }

    @Override
    public void resize(int w, int h) {
        GameState.setWindowSize(w, h);
        // Reapplies the current zoom so the batch offset is recomputed for the new window size.
        setZoom(zoom);
    }

    @Override
    public void resume() {
    }

    public boolean onCharTyped(char character) {
        onCharPressed(character);
        return false;
    }

    public void onTouchDragged(float x, float y, int pointer) {
    }

    /** Template method overriden by subclass. */
    public void onDraw() {
    }

    public void onKeyUp(int keycode) {
    }

    public void onTouchUp(float x, float y, int pointer) {
    }

    /**
     * render moves zoom toward targetZoom by zoomStep each frame; the pinch listener clamps
     * targetZoom to minZoom and maxZoom, and setViewport overwrites minZoom.
     */
    public float minZoom = 1, maxZoom = 5, targetZoom = 1;
    public boolean clampX = true, clampY = true;
    public float zoomStep = 0.025f;
    private boolean invertX = true, invertY = true;

    // Hooks for subclasses, called after the touch has been recorded.
    public boolean handleTouchUp(float x, float y, int pointer) {
        return false;
    }

    public boolean handleTouchDown(float x, float y, int pointer) {
        return false;
    }

    public final boolean touchUp(float x, float y, int pointer) {
        boolean handled = false;
        if (pointer < maxTouches) {
            // Flips y against screenHeight so it grows upward; the pointer's down and current
            // positions are then zeroed to mark it released.
            y = GameState.screenHeight - y;
            lastRelease.set(x, y);
            touchDown[pointer].set(0, 0);
            touchPos[pointer].set(0, 0);
            touchCount--;
            // touchCount never goes negative, and it is reset to 0 once no pointer is down, so a
            // missed release cannot leave it stuck above zero.
            if (touchCount < 0) touchCount = 0;
            if (!Gdx.input.isTouched()) {
                touchCount = 0;
                handled = handleTouchUp(x, y, pointer);
            } else {
                handled = handleTouchUp(x, y, pointer);
            }
        }
        return handled;
    }

    public final boolean touchDown(float x, float y, int pointer) {
        boolean handled = false;
        if (pointer >= maxTouches) {

        } else {
            touchCount++;
            // On the second simultaneous touch the current zoom is saved as the base that the
            // pinch listener scales by the distance ratio.
            if (touchCount >= 2) savedZoom = zoom;

            y = GameState.screenHeight - y;
            lastTouch.set(x, y);
            touchDown[pointer].set(x, y);
            if (cameraFollow) {
                // Stored in the same form touchMove computes worldX and worldY, so the first drag
                // delta compares like values; x 100 with camera x 400 on an 800-wide screen gives
                // 100 - 400 - 400 = -700.
                touchStart[pointer].set(x - worldCamera.position.x - GameState.screenWidth / 2, (y + worldCamera.position.y) - GameState.screenHeight / 2);
            } else {
                touchStart[pointer].set(x, y);
            }

            touchPos[pointer].set(x, y);
            // Caps the count at maxTouches even when releases were missed.
            touchCount = touchCount > maxTouches ? maxTouches : touchCount;
            handled = handleTouchDown(x, y, pointer);
        }
        return handled;
    }

    public Vector2 lastTouch = new Vector2(), lastDrag = new Vector2(), lastRelease = new Vector2();

    public final boolean touchMove(float x, float y, int pointer) {
        if (pointer < maxTouches) {
            y = GameState.screenHeight - y;
            // The hook sees the flipped screen point, before it is converted.
            onTouchMoved(x, y, pointer);

            float worldX = x - worldCamera.position.x - GameState.screenWidth / 2;
            float worldY = (y + worldCamera.position.y) - GameState.screenHeight / 2;

            lastDrag.set(worldX, worldY);
            if (cameraFollow) {

                Vector2 pos = touchStart[pointer];

                // Delta between the previous and the current point: dragging right by 10 gives dx
                // -10, which moves the camera left by 10.
                float dx = !invertX ? 0 : pos.x - worldX;
                float dy = !invertY ? 0 : worldY - pos.y;
                // clampX and clampY choose which axes pan at all, while invertX and invertY set a
                // delta to 0 when false.
                worldCamera.position.add(clampX ? dx : 0f, clampY ? dy : 0, 0);

                updateCamera();
                // The point is stored relative to the moved camera.
                worldX = x - worldCamera.position.x - GameState.screenWidth / 2;
                worldY = (y + worldCamera.position.y) - GameState.screenHeight / 2;

            }
            // Overwrites the start point, so each event's delta covers only the movement since the
            // previous event.
            touchStart[pointer].set(worldX, worldY);
            touchPos[pointer].set(worldX, worldY);
        }
        return false;
    }

    public boolean onTouchMoved(float x, float y, int pointer) {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public void beforeFrame() {

    }

    public void drawOverlay(RenderBatch b) {

    }

    public int mapKeyCode(int kc) {
        // DEL maps to BACK, and the raw codes 244, 245 and 246 map to MENU, HOME and SEARCH,
        // before any subclass hook sees the key.
        if (kc == Input.Keys.DEL) kc = Input.Keys.BACK;
        else if (kc == 244) kc = Input.Keys.MENU;
        else if (kc == 245) kc = Input.Keys.HOME;
        else if (kc == 246) kc = Input.Keys.SEARCH;
        return kc;
    }

    public boolean handleKeyDown(int keycode) {
        keycode = mapKeyCode(keycode);
        onKeyDown(keycode);
        return false;
    }

    public boolean handleKeyUp(int keycode) {
        keycode = mapKeyCode(keycode);
        onKeyUp(keycode);
        // Desktop only: releasing M turns on debug logging and prints texture and sprite sheet
        // memory use.
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            if (keycode == Input.Keys.M) {
                Gdx.app.setLogLevel(Application.LOG_DEBUG);
                TextureManager.printMemoryUse();
                SpriteSheet.printMemory();
            }
        }
        return false;
    }

    public void updateCamera() {

        // Keeps the camera's view inside the viewport. With viewX 0, viewWidth 800 and screenWidth
        // 800, zoom 1 gives minX and maxX of 400, fixing x, while zoom 2 allows 200 to 600;
        // likewise screenHeight 480, viewY 0 and viewHeight 480 at zoom 2 allow y from 120 to 360.
        if (clampCamera) {
            float minX = viewX + GameState.screenWidth / 2 / zoom;
            float maxX = viewX + viewWidth / 2 - minX + viewX + viewWidth / 2;
            float maxY = GameState.screenHeight - (GameState.screenHeight / 2 / zoom) - viewY;
            float minY = maxY - viewHeight + GameState.screenHeight / zoom;
            if (worldCamera.position.x < minX) worldCamera.position.x = minX;
            else if (worldCamera.position.x > maxX) worldCamera.position.x = maxX;

            if (worldCamera.position.y > maxY) worldCamera.position.y = maxY;
            else if (worldCamera.position.y < minY) worldCamera.position.y = minY;
        }

        // Pixel offset of the world batch for the current camera position and zoom.
        viewOffsetX = (GameState.windowWidth / 2) - (int) ((GameState.windowWidth / 2) * zoom + (worldCamera.position.x - GameState.screenWidth / 2) * GameState.windowWidth / GameState.screenWidth * zoom);
        // With windowWidth 1600, screenWidth 800, zoom 1 and camera x 400 the x offset is 0; at
        // zoom 2 and camera x 600 it is 800 - (1600 + 200 * 2 * 2) = -1600.
        viewOffsetY = (GameState.windowHeight / 2) - (int) ((GameState.windowHeight / 2) * zoom + (worldCamera.position.y - GameState.screenHeight / 2) * GameState.windowHeight / GameState.screenHeight * zoom);

        // The world batch is moved and scaled here directly, on top of what its camera does.
        worldStage.getBatch().setTransform(viewOffsetX, viewOffsetY, zoom, zoom);
    }

    @Override
    public void render() {

        beforeFrame();
        // While paused nothing is cleared or drawn, but the frame time and the fps log below still
        // update.
        if (isPaused()) {

        } else {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                com.badlogic.gdx.graphics.GL20 gl = Gdx.graphics.getGL20();
                gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                gl.glEnable(GL20.GL_BLEND);
            } else {
                com.badlogic.gdx.graphics.GL20 gl = Gdx.graphics.getGL20();
                gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                gl.glEnable(GL20.GL_BLEND);
            }
            // Eases toward targetZoom: going from 1 to 2 in steps of 0.025 takes about 40 frames,
            // and the final call lands exactly on targetZoom.
            if (Math.abs(targetZoom - zoom) > zoomStep) setZoom(zoom + (targetZoom > zoom ? zoomStep : -zoomStep));
            else {
                if (targetZoom != zoom) setZoom(targetZoom);
            }

            // Draw order sets the layering: world stage and drawWorld, then UI stage and
            // drawOverlay, then onDraw, then each overlay in list order, so later overlays draw
            // over earlier ones.
            worldStage.draw();
            drawWorld(worldStage.getBatch());
            onUpdate();

            uiStage.draw();

            drawOverlay(uiStage.getBatch());
            onDraw();

            for (int i = 0; i < overlays.size(); i++) {
                overlays.get(i).draw();
            }

            long now = System.currentTimeMillis();
            // Measured from the end of the previous render; with the 16 ms delay a 10 ms frame
            // sleeps 6 ms, while a frame at or over the delay sleeps only on iOS, for one
            // nanosecond.
            long frameTime = (now - lastFrameTime);
            if (fpsLimit > 0 && frameTime >= frameDelayMs) {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    try {
                        Thread.sleep(0, 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (fpsLimit > 0) {
                try {
                    Thread.sleep(frameDelayMs - frameTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        lastFrameTime = System.currentTimeMillis();
        if (showFps) {
            // Logs at most once per 10 seconds; lastFpsTime starts at 0, so the first frame logs.
            if (System.currentTimeMillis() - lastFpsTime > 10000) {
                Gdx.app.debug("game", "fps=" + Gdx.graphics.getFramesPerSecond());
                lastFpsTime = System.currentTimeMillis();
            }
        }
    }
}
