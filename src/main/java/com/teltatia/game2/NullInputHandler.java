/*
 * Implements every InputListener callback as a no-op; GameScreen starts with one as currentScreen,
 * so forwarding works before any switchScreen.
 */
package com.teltatia.game2;

import com.teltatia.render.batch.RenderBatch;

/**
 * Null/no-op default {@link InputListener}.
 */
public class NullInputHandler implements InputListener {

    @Override public void onHide() {}

    @Override public void onCharTyped(char c)
    {
    }

    @Override public void onTouchDown(float x, float y, int pointer)
    {
    }

    @Override public void onKeyDown(int keycode)
    {
    }

    /**
     * Draws nothing, so drawScene shows only its full-screen fill while this is current.
     */
    @Override public void drawScreen(RenderBatch sb)    {}
    @Override public void drawAt(RenderBatch sb, float dx, float dy) {}

    @Override public void onShow() {
    }

    @Override public void onTapEnd(float x, float y, int pointer)   {
    }

    @Override public void onKeyUp(int keycode){ }

    @Override public void onTouchUp(float x, float y, int pointer) {
    }

    @Override public void onTapBegin(float x, float y, int pointer)  {

    }

    @Override public void onDragBegin(float x, float y, int pointer) {
    }

    @Override public void onTouchDrag(float x, float y, int pointer) {

    }

    @Override public void onUpdate()    {}
}
