package com.teltatia.game2;

import java.util.Vector;

/**
 * Touch callbacks write only the shared static fields in GameState. The pointer argument is
 * ignored, so a second finger overwrites the first finger's coordinates. A value of -1 means "no
 * position".
 */
public abstract class PointerBase {
    public static boolean isActive;
    public static int activeCount = 0;
    static Vector pendingTouches = new Vector();

    /**
     * Records the screen size at the moment of construction, so a later setScreenSize call can be
     * compared against it.
     */
    public PointerBase() {
        GameState.prevWidth = GameState.screenWidth;
        GameState.prevHeight = GameState.screenHeight;
    }

    // 记录新的触点位置，并保留上一次的位置
    public void updateTouch(float x, float y, int pointer) {
        // The old current position moves into prevX/prevY before it is replaced, so the previous
        // and current positions always differ by one move.
        GameState.prevX = GameState.curX;
        GameState.prevY = GameState.curY;
        GameState.curX = x;
        GameState.curY = y;
    }

    // 按下：记录按下位置，并设为当前触点
    public void touchDown(float x, float y, int pointer) {
        GameState.pressX = x;
        GameState.pressY = y;
        GameState.curX = x;
        GameState.curY = y;
    }

    // 抬起：记录抬起位置，并清除当前触点
    public void touchUp(float x, float y, int pointer) {
        // The release point is stored in upX/upY. curX/curY go back to -1, which marks that no
        // finger is down.
        GameState.upX = x;
        GameState.upY = y;
        GameState.curX = -1f;
        GameState.curY = -1f;
    }

    // 记录拖动位置，并保留上一次的拖动位置
    public void beginDrag(float x, float y, int pointer) {
        // Sets hasDragged to true. beginTap sets it back to false.
        GameState.prevDragX = GameState.dragX;
        GameState.prevDragY = GameState.dragY;
        GameState.dragX = x;
        GameState.dragY = y;
        GameState.hasDragged = true;
    }

    // 记录点按起始位置
    public void beginTap(float x, float y, int pointer) {
        // Sets isTouchDown, which advanceText treats like the action key, until endTap clears
        // it.
        GameState.tapX = x;
        GameState.tapY = y;
        GameState.dragX = x;
        GameState.dragY = y;
        GameState.hasDragged = false;
        GameState.isTouchDown = true;
    }

    // 记录点按结束位置，并清除拖动位置
    public void endTap(float x, float y, int pointer) {
        GameState.releaseX = x;
        GameState.releaseY = y;
        GameState.dragX = -1f;
        GameState.dragY = -1f;
        GameState.isTouchDown = false;
    }

}
