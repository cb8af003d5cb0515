/*
 * Holds the game's global settings as static fields: feature flags, tuning numbers, preset fonts,
 * per-language suffix tables and the resource directory paths. The static initializer unlocks
 * stage 0, builds every path from basePath and measures lineHeight and charWidth from measureFont;
 * GameScreen's static block later sizes its text box from lineHeight. setBasePath rebuilds the
 * same paths from a new root and, unlike the initializer, puts the current language suffix into
 * fontPath, so setLangIndex must run before it for the font folder to follow the language.
 */
package com.teltatia.game2;

import com.teltatia.ui.graphics.Font;

import java.util.Hashtable;

/**
 * 全局配置：开关与数值参数、字体、语言后缀以及资源路径。
 */
public class GameConfig {

    public static int loadCounter = 0;

    public static boolean isDemoMode = false;

    public static boolean soundEnabled = true;

    public static boolean isGamePaused = false;

    public static boolean isLowQuality = true;

    public static float fadeSpeed = 0.05f;

    public static boolean isDebug = false;

    public static boolean isMusicOn = true;

    public static boolean isTouchEnabled = true;

    public static int playerSpeed = 50;

    public static boolean isLandscape = false;

    public static int tileSize = 32;

    public static boolean showFps = false;

    public static boolean smoothTextures;

    public static boolean isSaving = true;

    public static int backKeyCode = -6;

    public static boolean isVibrate = true;

    public static boolean isCheatsEnabled = true;

    public static int maxHealth = 196;

    public static boolean isWatching = false;

    public static int maxLives = 10;

    public static int currentFloor = 0;

    // 字库
    public static Font fontLarge = Font.create(0, 1, 32);
    public static Font fontSmall = Font.create(0, 0, 32);
    /**
     * Stays 0 until the static initializer below measures it, since static initializers run in
     * textual order.
     */
    public static float lineHeight = 0;
    public static Font fontMedium = Font.create(0, 2, 32);
    public static Font fontTiny = Font.create(0, 0, 16);
    public static Font fontDefault = Font.create(0, 0, 0);
    public static Font fontOutline = Font.create(0, 0, 8);
    /**
     * fonts starts as fontDefault; textStyle is declared in the same statement with no
     * initializer, so it is null until assigned.
     */
    public static Font fonts = fontDefault, textStyle;
    public static float charWidth = 0;

    public static String defaultMapName = "Map00";
    public static String defaultScriptName = "init";

    public static int loadStage = 0;
    public static int loadProgress = 0;

    /**
     * Empty body; GameState.loadAllSlots calls it once, on its first run.
     */
    public static void loadAssets() {}

    /**
     * Valid only for stages 0 to 9, the length of unlockedStages; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isStageUnlocked(int stage) { return unlockedStages[stage]; }

    public static int langIndex = 0;

    /**
     * Indexed by langIndex. Entry 0 is empty, so language 0 uses unsuffixed names: setBasePath
     * gives "font/" for index 0 and "font_ja/" for index 3.
     */
    public static String[] langSuffixes = {
            "", "_cnzh", "_cntw", "_ja", "_ko", "_de", "_ru", "_fr", "_es", "_it"
    };
    public static String[] langImages = {
            "", "_cnzh.png", "_cntw.png", "_ja.png", "_ko.png", "_de.png", "_ru.png", "_fr.png", "_es.png", "_it.png"
    };
    public static String[] langNames = new String[10];

    public static Hashtable resourceCache = new Hashtable();

    // 关卡解锁状态
    public static boolean[] unlockedStages = new boolean[10];
    // 资源路径
    public static String basePath = "marble/res/";

    public static String modelPath;
    public static String avatarPath;
    public static String scriptPath;
    public static String resPath;
    // 字库路径
    public static String fontPath;
    // 图片路径
    public static String imgPath;
    public static String mapPath;
    public static String stagePath;
    public static String soundPath;
    public static String physicsPath;
    public static String particlePath;
    public static String scenePath;
    public static String rootPath;
    public static String addPath;
    public static String uiPath;
    public static String xmlPath;
    public static String rootDir;
    public static String debugPropertyPath;

    // 用于测量行高和字宽的字体
    public static Font measureFont;

    static {
        // Only stage 0 starts unlocked; the other nine entries keep Java's default false.
        unlockedStages[0] = true;
        modelPath = basePath + "model/";
        avatarPath = basePath + "avatar/";
        scriptPath = basePath + "script/";
        resPath = basePath + "res/";
        fontPath = basePath + "font/";
        imgPath = basePath + "img/";
        mapPath = basePath + "map/";
        stagePath = basePath + "stage/";
        soundPath = basePath + "sound/";
        physicsPath = basePath + "physics/";
        particlePath = basePath + "particle/";
        scenePath = basePath + "scene/";
        rootPath = basePath;
        addPath = basePath + "add/";
        uiPath = basePath + "ui/";
        xmlPath = basePath + "xml/";
        rootDir = basePath;
        debugPropertyPath = basePath + "debug.property";
        loadStage = 0;
        loadProgress = 0;
        // measureFont must exist before the two measurements below; charWidth is the width of one
        // fixed character, and lineHeight feeds GameScreen's text box height.
        measureFont = Font.create(0, 0, 8);
        lineHeight = measureFont.getLineHeight();
        charWidth = measureFont.charWidth('\u554a');
    }

    /**
     * basePath is set first because every other path is built from it; each call overwrites all
     * derived paths, so any path assigned by hand earlier is lost.
     */
    public static void setBasePath(String path) {
        basePath = path;
        modelPath = basePath + "model/";
        avatarPath = basePath + "avatar/";
        scriptPath = basePath + "script/";
        resPath = basePath + "res/";
        fontPath = basePath + "font" + langSuffixes[langIndex] + "/";
        imgPath = basePath + "img/";
        mapPath = basePath + "map/";
        stagePath = basePath + "stage/";
        soundPath = basePath + "sound/";
        physicsPath = basePath + "physics/";
        particlePath = basePath + "particle/";
        scenePath = basePath + "scene/";
        rootPath = basePath;
        addPath = basePath + "add/";
        uiPath = basePath + "ui/";
        xmlPath = basePath + "xml/";
        rootDir = basePath;
        debugPropertyPath = basePath + "debug.property";
    }

    public static int getCurrentFloor() {  return currentFloor;  }

    // 将给定编号的关卡标记为已解锁
    public static void unlockStages(int[] stages) {
        // Each entry must be 0 to 9. A repeated number sets the same flag again; an out-of-range
        // one throws after the earlier entries are already unlocked.
        for (int i = 0; i < stages.length; i++)
            unlockedStages[stages[i]] = true;
    }

    //　语言编号
    public static void setLangIndex(int index) {
        // Only stores the index; fontPath changes at the next setBasePath call, and the index must
        // stay within 0 to 9 for langSuffixes.
        langIndex = index;
    }
}
