/*
 * Implements every InputListener callback as a no-op, like NullInputHandler. Without @Override the
 * compiler checks these against the interface only by requiring each method to exist.
 */
package com.teltatia.game2;

import com.teltatia.render.batch.RenderBatch;

/**
 * 空场景：所有回调均为空操作。
 */
public class NullScreen implements InputListener {

    public void onHide() {}

    public void onCharTyped(char c)
    {
    }

    public void onTouchDown(float x, float y, int pointer)
    {
    }

    public void onKeyDown(int keycode)
    {
    }

    public void drawScreen(RenderBatch sb)    {}
    public void drawAt(RenderBatch sb, float dx, float dy) {}

    public void onShow() {
    }

    public void onTapEnd(float x, float y, int pointer)   {
    }

    public void onKeyUp(int keycode){ }

    public void onTouchUp(float x, float y, int pointer) {
    }

    public void onTapBegin(float x, float y, int pointer)  {

    }

    public void onDragBegin(float x, float y, int pointer) {
    }

    public void onTouchDrag(float x, float y, int pointer) {

    }

    public void onUpdate()    {}
}
