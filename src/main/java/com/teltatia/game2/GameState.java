/*
 * Keeps the game's shared runtime state in static fields and extends GameConfig so its settings
 * are reachable through the same name. PointerBase writes touch coordinates, GameScreen reads and
 * clears the mode flags, key code and touch flag, and the key predicates compare lastKeyCode
 * against fixed codes. loadAllSlots reads save slots from files under saveDir. The static
 * initializer fixes a 480 by 800 logical screen, sizes the slot arrays and picks resolutionTier
 * from Gdx.graphics, so Gdx must be initialised before this class is first used.
 */
package com.teltatia.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.teltatia.game2.util.ErrorLogger;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 全局状态：屏幕与视口尺寸、触摸坐标、按键、文本显示状态以及存档槽位。
 */
public class GameState extends GameConfig {

    public static int viewWidth;
    public static int viewHeight;
    public static int viewHalfWidth;
    public static int viewHalfHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int windowWidth = 0;
    public static int windowHeight = 0;
    public static int prevWidth;
    public static int prevHeight;
    /**
     * Set by setWindowSize as window size over logical size; a 960-wide window over the 480-wide
     * screen gives 2.0.
     */
    public static float scaleX;
    public static float scaleY;

    public static float dragX = -1f;
    public static float dragY = -1f;

    public static boolean hasDragged;

    public static float tapX = -1f;
    public static float tapY = -1f;
    public static float releaseX = -1f;
    public static float releaseY = -1f;

    public static float prevDragX = -1f;
    public static float prevDragY = -1f;

    public static float upX = -1f;
    public static float upY = -1f;

    public static float curX = -1f;
    public static float curY = -1f;

    public static float prevX = -1f;
    public static float prevY = -1f;

    public static boolean soundOn = true;

    public static float pressX = -1f;
    public static float pressY = -1f;

    public static boolean isLoaded;

    public static long frameCount = 0;

    /**
     * Compared by the key predicates below; resetTextState sets 0, which none of them matches.
     */
    public static int lastKeyCode;

    public static boolean isDialogOpen = false;
    public static boolean isAnimating = false;
    public static boolean isTextMode = false;
    public static boolean isSliding = false;

    public static boolean isPaused;
    public static boolean isFinished;

    //  是否有排队的文本等待显示
    public static boolean hasQueuedText;

    public static boolean isTouchDown;
    public static Vector pendingTexts = new Vector();
    public static int textX;
    public static int textY;
    /**
     * Must be non-null while isTextMode or isSliding is set, since advanceText and drawLoading
     * index it directly.
     */
    public static String[] textLines;

    public static String saveName = "templezuma";
    public static String saveDir = "/sdcard/SampleGames/";
    /**
     * The slot arrays are sized from this in the static block, so raising it later without
     * reallocating them makes loadAllSlots index past their end.
     */
    public static int slotCount;
    public static boolean[] slotLoaded;
    public static String[] slotNames;
    public static String[] slotDescriptions;

    public static Hashtable cache = new Hashtable();
    public static Vector activeEffects = new Vector();
    public static int resolutionTier;

    public static void setPlayerSpeed(int speed)
    {
        playerSpeed = speed;
    }

    public static void setWindowSize(int x, int y)
    {
        windowWidth = x;
        windowHeight = y;
        // The float cast avoids integer division.
        scaleX = (float)windowWidth / screenWidth;
        scaleY = (float)windowHeight / screenHeight;
    }

    public static final boolean isCancelKey()
    {
        return lastKeyCode == -7;
    }

    /**
     * Returns true only after reading both strings. A missing saveDir is created and reported as
     * false without reading; a missing file also returns false and leaves the slot's strings as
     * they were. Any exception is logged and the slot gets a fixed fallback name and an empty
     * description. Path s is resolved against external storage, and try-with-resources closes the
     * stream.
     */
    public static boolean loadSlot(int i, String s)
    {
        if(!Gdx.files.external(saveDir).exists())
        {
            Gdx.files.external(saveDir).mkdirs();
            return false;
        }
        try
        {
            FileHandle file = Gdx.files.external(s);
            if(file.exists())
            {
                try (DataInputStream input = new DataInputStream(file.read()))
                {
                    slotNames[i] = input.readUTF();
                    slotDescriptions[i] = input.readUTF();
                    return true;
                }
            }
        }
        catch(Exception exception)
        {
            ErrorLogger.log(exception);
            slotNames[i] = "\u65E0\u8BB0\u5F55";
            slotDescriptions[i] = "";
        }
        return false;
    }

    public static void setViewSize(int xSize, int ySize)
    {
        viewWidth = xSize;
        viewHeight = ySize;
        // Halves by shifting, rounding down: 481 gives 240.
        viewHalfWidth = viewWidth >> 1;
        viewHalfHeight = viewHeight >> 1;
    }

    public static final boolean isConfirmKey()
    {
        return lastKeyCode == -5 || lastKeyCode == 53 || lastKeyCode == -6;
    }

    public static void setScreenSize(int x, int y)
    {
        screenWidth = x;
        screenHeight = y;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
    }

    public static final boolean isMenuKey()
    {
        return lastKeyCode == -2 || lastKeyCode == 56;
    }

    public static final boolean isActionKey()
    {
        // True in demo mode whatever the key, so advanceText keeps paging text and ending
        // animation every tick.
        return isDemoMode || lastKeyCode == -5 || lastKeyCode == 53;
    }

    public static final boolean isLeftKey()
    {
        return lastKeyCode == -1 || lastKeyCode == 50;
    }

    /**
     * Assets load only on the first call. Slot files are named saveDir + saveName + index, giving
     * "/sdcard/SampleGames/templezuma0" for slot 0.
     */
    public static void loadAllSlots()
    {
        if(!isLoaded)
        {
            isLoaded = true;
            loadAssets();
        }
        for(int i = 0; i < slotCount; i++)
            slotLoaded[i] = loadSlot(i, saveDir + saveName + i);
    }

    /**
     * Called after each advanceText and switchScreen so a press is handled once; it also empties
     * PointerBase's pending touches.
     */
    public static void resetTextState()
    {
        GameScreen.isActive = false;
        GameScreen.pendingTouches.removeAllElements();
        lastKeyCode = 0;
        isTouchDown = false;
    }
    static {
        screenWidth = 480;
        screenHeight = 800;
        halfWidth = GameState.screenWidth >> 1;
        halfHeight = GameState.screenHeight >> 1;
        viewWidth = 480;
        viewHeight = 800;
        viewHalfWidth = GameState.viewWidth >> 1;
        viewHalfHeight = GameState.viewHeight >> 1;
        slotCount = 1;
        slotLoaded = new boolean[GameState.slotCount];
        slotNames = new String[GameState.slotCount];
        slotDescriptions = new String[GameState.slotCount];
        Gdx.app.debug("engine", "==========================screen resolution " + Gdx.graphics.getWidth() + "-" + Gdx.graphics.getHeight());
        // Checked in order on either dimension: 640x1136 gives 1, 480x800 gives 0 through the 480
        // width, 768x1024 gives 2, and anything unmatched, such as 720x1280, gives 3.
        if(Gdx.graphics.getWidth() == 1136 || Gdx.graphics.getHeight() == 1136)
            resolutionTier = 1;
        else
        if(Gdx.graphics.getWidth() == 960 || Gdx.graphics.getHeight() == 960 || Gdx.graphics.getWidth() == 480 || Gdx.graphics.getHeight() == 480)
            resolutionTier = 0;
        else
        if(Gdx.graphics.getWidth() == 2048 || Gdx.graphics.getHeight() == 2048 || Gdx.graphics.getWidth() == 1024 || Gdx.graphics.getHeight() == 1024)
            resolutionTier = 2;
        else
            resolutionTier = 3;
    }
}
