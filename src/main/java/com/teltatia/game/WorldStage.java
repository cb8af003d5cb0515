/*
 * Routes world-stage input into GameBase: key events go to handleKeyDown, handleKeyUp and
 * onCharTyped before the stage's own handling, whose result is returned. Touches are mapped from
 * screen to stage coordinates, then into the root actor's local space, and passed with y unflipped
 * to GameBase's final touchDown, touchMove and touchUp, which flip y against screenHeight
 * themselves. Pointers at or above maxTouches are dropped, and every touch method here returns
 * false.
 */
package com.teltatia.game;

import com.badlogic.gdx.math.Vector2;
import com.teltatia.gdx.scenes.scene2d.Scene2dUtils;

/**
 * Pass world clicks and events to the game.
 */
class WorldStage extends GameStage {

    final GameBase instance;
    final Vector2 screenPos = new Vector2();
    /**
     * Reused for every event, so no vector is allocated per touch.
     */
    final Vector2 stagePos = new Vector2();

    WorldStage(GameBase instance, float width, float height, boolean stretch) {
        super(width, height, stretch);
        this.instance = instance;
    }

    @Override
    public boolean keyTyped(char character) {
        instance.onCharTyped(character);
        return super.keyTyped(character);
    }

    @Override
    public boolean keyDown(int keycode) {
        // The game gets the raw keycode; handleKeyDown applies mapKeyCode before calling its hook.
        instance.handleKeyDown(keycode);
        return super.keyDown(keycode);
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer < instance.maxTouches) {
            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            instance.touchMove(stagePos.x, stagePos.y, pointer);
        }
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer < instance.maxTouches) {
            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            instance.touchDown(stagePos.x, stagePos.y, pointer);
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        instance.handleKeyUp(keycode);
        return super.keyUp(keycode);
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer < instance.maxTouches) {
            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            instance.touchUp(stagePos.x, stagePos.y, pointer);
        }
        return false;
    }
}
