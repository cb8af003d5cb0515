/*
 * Forwards every input event to each registered processor, in the order they were added. Unlike
 * libGDX's InputMultiplexer, a processor returning true does not stop delivery, and the
 * broadcaster itself reports every event as unhandled.
 */
package com.teltatia.game;

import com.badlogic.gdx.InputProcessor;

import java.util.Vector;

public class InputBroadcaster implements InputProcessor {
    /**
     * The loops reread the size on each step, so a processor added while an event is being
     * delivered also receives that event.
     */
    private Vector<InputProcessor> processors = new Vector<InputProcessor>();

    /**
     * There is no duplicate check: a processor added twice receives each event twice.
     */
    public void addProcessor(InputProcessor proc) {
        processors.add(proc);
    }

    @Override
    public boolean keyTyped(char character) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).keyTyped(character);
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).keyDown(keycode);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).mouseMoved(screenX, screenY);
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).touchDragged(x, y, pointer);
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).touchDown(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).keyUp(keycode);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).touchUp(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).scrolled(amountX, amountY);
        return false;
    }
}
