/*
 * Turns UI-stage touches into game callbacks: each event is mapped from screen to stage
 * coordinates, then into the root actor's local space, and handed to GameBase's onTouchDown,
 * onTouchDragged or onTouchUp. Unlike WorldStage, it flips y here against viewHeight, so y counts
 * down from the top of the UI view. Key events are not overridden here, so they reach the game
 * only through WorldStage.
 */
package com.teltatia.game;

import com.badlogic.gdx.math.Vector2;
import com.teltatia.game2.GameState;
import com.teltatia.gdx.scenes.scene2d.Scene2dUtils;

/**
 * Pass the UI clicks and events to the game.
 */
class UiStage extends GameStage {

    final GameBase instance;
    /**
     * Reused across events, so no vector is allocated per touch.
     */
    final Vector2 screenPos = new Vector2();
    final Vector2 stagePos = new Vector2();

    UiStage(GameBase instance, float width, float height, boolean stretch) {
        super(width, height, stretch);
        this.instance = instance;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer < instance.maxTouches) {

            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            // With viewHeight 480, a stage y of 400 reaches the game as 80.
            instance.onTouchDragged(stagePos.x, GameState.viewHeight - stagePos.y, pointer);
        }
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {

        if (pointer < instance.maxTouches) {

            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            instance.onTouchDown(stagePos.x, GameState.viewHeight - stagePos.y, pointer);
        }
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer < instance.maxTouches) {
            instance.worldCamera.update();
            toStageCoordinates(screenX, screenY, screenPos);
            Scene2dUtils.toLocalCoordinates(root, screenPos.x, screenPos.y, stagePos);
            instance.onTouchUp(stagePos.x, GameState.viewHeight - stagePos.y, pointer);
        }
        return false;
    }

}
