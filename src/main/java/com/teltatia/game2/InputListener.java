/*
 * Callbacks a scene implements so GameScreen can forward touches, per-frame updates and drawing to
 * it.
 */
package com.teltatia.game2;

import com.teltatia.render.batch.RenderBatch;

/**
 * 输入与渲染回调接口，由 {@link GameScreen} 分发给当前场景。
 */
public interface InputListener {

    void onHide();

    // 每帧渲染整个屏幕
    void drawScreen(RenderBatch sb);

    // 按给定偏移渲染（屏幕震动时使用）
    void drawAt(RenderBatch sb, float dx, float dy);

    void onCharTyped(char character);

    void onTouchDown(float x, float y, int pointer);

    void onKeyDown(int keycode);

    void onShow();

    /**
     * GameScreen.touchUp calls this, while endTap calls onTouchUp.
     */
    void onTapEnd(float x, float y, int pointer);

    void onKeyUp(int keycode);

    void onTouchUp(float x, float y, int pointer);

    void onTapBegin(float x, float y, int pointer);

    void onDragBegin(float x, float y, int pointer);

    void onTouchDrag(float x, float y, int pointer);

    // 每个逻辑帧调用
    void onUpdate();
}
