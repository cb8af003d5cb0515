/*
 * Routes pointer callbacks and per-frame work to whichever InputListener is current, layering
 * fade, screen shake, flash and text overlays on top. Each touch method first lets PointerBase
 * record coordinates in GameState, then forwards; the tap and drag methods forward only once
 * fadeProgress has reached fadeTarget. tick advances any active text mode and then calls onUpdate,
 * drawScene draws the current screen with shake offsets, and drawUi draws its UI plus the overlay
 * for the active mode. Most state is static and shared with GameState, whose resetTextState clears
 * input after each step.
 */
package com.teltatia.game2;

import com.badlogic.gdx.Gdx;
import com.teltatia.game2.input.GameInputHandler;
import com.teltatia.game2.storage.EntryRegistry;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.game2.util.TextRenderer;
import com.teltatia.render.batch.RenderBatch;

import java.util.Vector;

/**
 * 屏幕管理：把输入分发给当前场景，处理淡入、屏幕震动、闪屏、文本与加载画面。
 */
public class GameScreen extends PointerBase {

    /**
     * Set by the constructor, so it refers to the most recently built instance.
     */
    public static GameScreen instance;

    /**
     * Starts as a no-op listener so input and drawing can be forwarded before the first
     * switchScreen.
     */
    public InputListener currentScreen = new NullInputHandler();
    public InputListener previousScreen;
    public InputListener titleScreen;

    /**
     * Copied once at construction; later GameState.setScreenSize calls do not update these two
     * fields.
     */
    public int width = GameState.screenWidth;
    public int height = GameState.screenHeight;
    public boolean shakeEvenCycle = true;
    public boolean shakeUpward = true;
    /**
     * drawLoading draws only lines whose y is greater than this, and ends the scroll once textY
     * plus the block height drops under it.
     */
    public int bottomLimit = 0;
    /**
     * Amount subtracted from GameState.textY on each drawLoading; advanceText raises it to 2 on
     * any sliding tick without the cancel key.
     */
    private int lineStep = 1;
    private int frameIndex;
    private int frameCycle = 2;
    /**
     * pushTitleScreen appends titleScreen here; the constructor does so once.
     */
    public Vector screenStack = new Vector();
    private boolean isCutscene;
    private boolean isDone;
    private boolean isPaused;

    public static boolean isFading;
    /**
     * Set to 100 in the static block. Below 100, drawScene shows only the fill, updateScene skips
     * onUpdate and drawUi draws just the fade; tap and drag forwarding compares it with
     * fadeTarget.
     */
    public static int fadeProgress = 0;
    public static int fadeTarget = 0;
    private int currentLine;
    /**
     * Set to 2 in the static block; advanceText moves currentLine by this many lines per page, and
     * the text box height is sized for it.
     */
    private static int linesPerPage = 0;
    public static int margin;
    public static int textPadding;
    public static int textBoxHeight = 0;
    public static int panelWidth = 0;
    public static int panelX = 0;
    public static int panelY = 0;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static int rightEdge;
    /**
     * Revealed length for the current page, compared in advanceText with the combined length of
     * the current and next line.
     */
    public static int maxLineLength = 0;

    /**
     * Counts down once per updateShake call, and drawScene shakes only while it is positive;
     * shakeMode indexes shakeAmplitudes, so it must be 0 to 3.
     */
    public static int shakeFrames = 0;
    public static int shakeMode = 0;
    public static int shakeX;
    public static int shakeY;
    public static int[] shakeAmplitudes = { 10, 2, 10, 2 };
    public static int shakeStep = 2;

    public int layoutWidth;
    public int layoutHeight;
    public EntryRegistry registry;

    public static void updateQueueState()
    {
        if(GameState.pendingTexts.size() != 0)
            GameState.hasQueuedText = true;
        else
            GameState.hasQueuedText = false;
    }

    /**
     * Ends sliding mode and releases the overlay animation; nulling the field stops drawLoading
     * from drawing it and makes a second call release nothing.
     */
    private void clearOverlay() {
        GameState.isSliding = false;
        if(overlayEffect != null) {
            overlayEffect.release();
            overlayEffect = null;
        }
    }

    /**
     * Checks the flags in this order and draws only the first one set, so isTextMode wins even
     * when several are true.
     */
    private void drawMode(RenderBatch batch) {
        if(GameState.isTextMode)
            drawDialog(batch);
        else
        if(GameState.isDialogOpen)
            drawIntro(batch);
        else
        if(GameState.isAnimating)
            drawOutro(batch);
        else
        if(GameState.isSliding)
            drawLoading(batch);
    }

    private void drawCutscene(RenderBatch batch)  {  }

    public void pushTitleScreen() {
        screenStack.addElement(titleScreen);
    }

    public void updateTouch(float x, float y, int pointer) {
        super.updateTouch(x, y, pointer);
        currentScreen.onTouchDrag(x, y, pointer);
    }

    /**
     * previousScreen must be saved before the swap so onHide reaches the outgoing screen. A
     * backgroundType of -1 clears isCutscene; any other value goes to setPalette. resetTextState
     * then clears the key code and touch flag so the input that caused the switch is not seen
     * again by the new screen.
     */
    public void switchScreen(InputListener screen, int backgroundType
            , boolean allowHide, boolean allowShow
            , boolean allowDraw) {
        previousScreen = currentScreen;
        currentScreen = screen;
        if(allowHide)
            previousScreen.onHide();
        if(allowShow)
            currentScreen.onShow();
        if(backgroundType != -1)
            setPalette(backgroundType);
        else
            isCutscene = false;
        GameState.resetTextState();
    }

    public void drawFade(RenderBatch batch) {
        if(isFading) {
            // Advances one step per call toward fadeTarget. The fade completes only at exactly
            // 100. If fadeTarget is below 100, isFading stays true.
            if (fadeProgress < fadeTarget)
                fadeProgress++;
            batch.setColor(-1);
            if(fadeProgress == 100) {
                fadeTarget = 0;
                isFading = false;
            }
        }
    }

    public void touchDown(float x, float y, int pointer) {
        super.touchDown(x, y, pointer);
        currentScreen.onTouchDown(x, y, pointer);
    }

    /**
     * The fill is drawn before the early return, so while fading or paused the frame shows only
     * that fill. In mode 2 the x and y offsets are swapped, matching the swap in applyShake.
     */
    public void drawScene(RenderBatch batch) {
        batch.setColor(-16777216);
        batch.fillRect(0.0f, 0.0f, GameState.screenWidth, GameState.screenHeight);
        if(fadeProgress < 100 || isPaused)
            return;
        if(shakeFrames > 0) {
            updateShake(batch);
            if(shakeMode == 2) {
                currentScreen.drawAt(batch, shakeY, shakeX);
            } else {
                currentScreen.drawAt(batch, shakeX, shakeY);
            }
            applyShake(batch);
        } else {
            currentScreen.drawAt(batch, 0.0f, 0.0f);
        }
    }

    public void updateScene() {
        if(fadeProgress >= 100 && !isCutscene)
            currentScreen.onUpdate();
    }

    /**
     * touchUp forwards to onTapEnd while endTap forwards to onTouchUp; the names cross over, so a
     * listener must handle them in that pairing.
     */
    public void touchUp(float x, float y, int pointer) {
        super.touchUp(x, y, pointer);
        currentScreen.onTapEnd(x, y, pointer);
    }

    /**
     * hasQueuedText is refreshed only when it is false and texts are pending; flash and cutscene
     * drawing run only while it is true.
     */
    public void drawUi(RenderBatch batch) {
        if(fadeProgress < 100) {
            drawFade(batch);
            return;
        }
        if(!isPaused)
            currentScreen.drawScreen(batch);
        drawMode(batch);
        if(!GameState.hasQueuedText && GameState.pendingTexts.size() > 0)
            updateQueueState();
        if(GameState.hasQueuedText) {
            if(flashCount > 0)
                drawFlash(batch);
            if(isCutscene)
                drawCutscene(batch);
        }
    }

    public void beginDrag(float x, float y, int pointer) {
        super.beginDrag(x, y, pointer);
        if(fadeProgress >= fadeTarget)
            currentScreen.onDragBegin(x, y, pointer);
    }

    protected void drawIntro(RenderBatch batch)   {  }

    public boolean isDone() {
        return isDone;
    }

    /**
     * frameCount advances even when isDone is true. With the fade gate open, text advances before
     * onUpdate, so the screen sees mode flags already changed this tick.
     */
    public void tick() {
        GameState.frameCount++;
        if(isDone())
            return;
        if(fadeProgress >= fadeTarget) {
            if(GameState.isTextMode
                    || GameState.isAnimating
                    || GameState.isDialogOpen
                    || GameState.isSliding)
                advanceText();
            updateScene();
        }
    }

    public void beginTap(float x, float y, int pointer) {
        super.beginTap(x, y, pointer);
        if(fadeProgress >= fadeTarget)
            currentScreen.onTapBegin(x, y, pointer);
    }

    protected void drawOutro(RenderBatch batch)   {}

    /**
     * In text mode one press reveals a page and the next turns it. With line lengths 5, 7, 3 and
     * linesPerPage 2: press one gives y=12, so maxLineLength becomes 12; press two finds 12 not
     * below 12 and 0+2 < 3, so currentLine becomes 2; press three gives y=3 and maxLineLength 3;
     * press four sees 2+2 >= 3 and ends text mode. resetTextState at the end clears lastKeyCode
     * and isTouchDown, so one press acts once.
     */
    public void advanceText() {
        if(GameState.isTextMode)     {
            if(GameState.isActionKey() || GameState.isTouchDown) {
                int y = GameState.textLines[currentLine].length();
                if(GameState.textLines.length > currentLine + 1)
                    y += GameState.textLines[currentLine + 1].length();
                if(maxLineLength < y) {
                    maxLineLength = y;
                } else if(currentLine + linesPerPage >= GameState.textLines.length) {
                    // The last page is reached. The line index and the revealed length reset so
                    // the next text starts from its top.
                    currentLine = 0;
                    maxLineLength = 0;
                    if(GameScreen.activeEffect != null) {
                        activeEffect.release();
                        activeEffect = null;
                    }
                    GameState.isTextMode = false;
                } else {
                    maxLineLength = 0;
                    currentLine += linesPerPage;
                    Gdx.app.debug("engine", "nextLine maxline=" + linesPerPage + " start=" + currentLine);
                }
            }
        } else if(GameState.isSliding) {
            // The cancel key stops the scroll at once; any other tick, key or not, sets the scroll
            // step to 2.
            if(GameState.isCancelKey())
                clearOverlay();
            else
                lineStep = 2;
        } else if(GameState.isDialogOpen) {
            if(GameState.isConfirmKey())
                GameState.isDialogOpen = false;
            else if(GameState.isCancelKey())
                GameState.isDialogOpen = false;
        } else if(GameState.isAnimating && !GameState.isLeftKey() && !GameState.isMenuKey()
                && GameState.isActionKey())
            GameState.isAnimating = false;
        GameState.resetTextState();
    }

    public void endTap(float x, float y, int pointer) {
        super.endTap(x, y, pointer);
        if(fadeProgress >= fadeTarget)
            currentScreen.onTouchUp(x, y, pointer);
    }

    protected void drawDialog(RenderBatch batch)  {}

    /**
     * Outside mode 3, shakeY moves by shakeStep and flips direction only after passing the
     * amplitude. Mode 0 (amplitude 10, step 2) from 0 goes -2, -4, ... -12, flips, then climbs to
     * 12 and flips again, spanning -12 to 12. Mode 1 turns back at 0 instead of at the positive
     * amplitude.
     */
    public void updateShake(RenderBatch g) {
        shakeFrames--;

        if(shakeMode == 3) {
            // Fresh random offsets each frame; the direction flags are left untouched.
            shakeX = MathUtil.randomInt(0, 10) - 5;
            shakeY = MathUtil.randomInt(0, 10) - 5;
            return;
        }
        if(shakeUpward) {
            shakeY -= shakeStep;
            if(shakeY < -shakeAmplitudes[shakeMode]) {
                shakeUpward = false;
                shakeEvenCycle = !shakeEvenCycle;
            }
        } else {
            shakeY += shakeStep;
            if(shakeMode == 1) {
                if(shakeY >= 0)
                    shakeUpward = true;
            } else if(shakeY > shakeAmplitudes[shakeMode])
                shakeUpward = true;
        }
        // In mode 1, shakeX follows shakeY. Its sign flips each full cycle through shakeEvenCycle.
        // These direction flags are not reset between shakes.
        if(shakeMode == 1)
        {
            if(shakeEvenCycle)
                shakeX = shakeUpward ? shakeY : -shakeY;
            else
                shakeX = shakeUpward ? -shakeY : shakeY;
        }
    }

    /**
     * drawFlash uses flashColorA on even counts and flashColorB on odd ones, decrementing
     * flashCount each call, so a count of 4 draws A, B, A, B.
     */
    public static int flashColorA;
    public static int flashColorB;
    public static int flashCount;

    private void setPalette(int i) { }

    public void drawFlash(RenderBatch batch) {
        if(flashCount % 2 == 0)
            batch.setColor(flashColorA);
        else
            batch.setColor(flashColorB);
        batch.fillRect(0.0f, 0.0f, GameState.screenWidth, GameState.screenHeight);
        flashCount--;
    }
    /**
     * Played and drawn at screen centre by drawLoading; clearOverlay releases it.
     */
    public AnimationPlayer overlayEffect;
    /**
     * Released and nulled by advanceText when the last page of text is dismissed.
     */
    public static AnimationPlayer activeEffect;

    /**
     * Scrolls textLines by lineStep per call; a line is drawn only when its y lies strictly
     * between bottomLimit and screenHeight. Once textY plus the block height falls below
     * bottomLimit, clearOverlay ends sliding mode. With 3 lines of height 20 and bottomLimit 0,
     * the mode ends when textY drops below -60.
     */
    protected void drawLoading(RenderBatch batch) {
        batch.setColor(-16777216);
        batch.fillRect(0.0f, 0.0f, GameState.screenWidth, GameState.screenHeight);
        batch.setColor(-1);
        for(int i = 0; i < GameState.textLines.length; i++) {
            if(GameState.textY + i * batch.getFont().getLineHeight() > bottomLimit
                    && GameState.textY + i * batch.getFont().getLineHeight() < GameState.screenHeight) {
                TextRenderer.drawText(batch, GameState.textLines[i], GameState.textX, GameState.textY + i * batch.getFont().getLineHeight(), 20);

            }
        }
        if (overlayEffect != null) {
            overlayEffect.play(0, -1);
            overlayEffect.drawAt(batch, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
        }
        // With frameCycle 2 this alternates 0, 1.
        frameIndex = (frameIndex + 1) % frameCycle;
        GameState.textY -= lineStep;
        if(GameState.textY + GameState.textLines.length * batch.getFont().getLineHeight()<bottomLimit) {
            clearOverlay();
        }
        batch.setColor(-1);
        TextRenderer.drawText(batch, "LOAD:", GameState.screenWidth, GameState.screenHeight, 40);
    }

    /**
     * The PointerBase constructor runs first and stores the screen size in prevWidth and
     * prevHeight. instance is set before EntryRegistry and GameInputHandler receive this.
     */
    public GameScreen() {
        layoutWidth = GameState.screenWidth;
        layoutHeight = GameState.screenHeight;
        instance = this;
        registry = new EntryRegistry(this);
        titleScreen = new GameInputHandler(this);
        pushTitleScreen();
    }

    /**
     * Moves the batch by the negated shake offsets after drawing, with the same axis swap as
     * drawScene in mode 2.
     */
    public void applyShake(RenderBatch batch) {
        if(shakeMode == 2)
            batch.translate(-shakeY, -shakeX);
        else
            batch.translate(-shakeX, -shakeY);
    }

    static {
        // Runs once at class load, so the layout uses the screen size and GameConfig.lineHeight of
        // that moment and later size changes do not recompute it. With lineHeight 20 on 480x800:
        // textBoxHeight 50, panelY 750, textX 25, textY 755, textWidth 430, textHeight 40.
        fadeProgress = 100;
        linesPerPage = 2;
        margin = 5;
        textPadding = 25;
        rightEdge = GameState.screenWidth - 50;
        panelWidth = GameState.screenWidth;
        textBoxHeight = (int)(GameConfig.lineHeight * linesPerPage + margin * 2);
        panelX = 0;
        panelY = GameState.screenHeight - textBoxHeight;
        textX = panelX + textPadding;
        textY = panelY + margin;
        textWidth = panelWidth - textPadding * 2;
        textHeight = textBoxHeight - margin * 2;
    }
}
