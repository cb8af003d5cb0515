package com.teltatia.game;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Pinch zoom: sets the target zoom from the pinch distance, kept within the zoom limits.
 */
class ZoomGestureListener extends GestureDetector.GestureAdapter {
    final GameBase instance;

    ZoomGestureListener(GameBase instance) {
        this.instance = instance;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (instance.cameraFollow) {
            // Scales from the zoom saved when the second finger went down: savedZoom 1.5 with
            // fingers spreading from 100 to 200 gives 3.
            instance.targetZoom = (instance.savedZoom * distance / initialDistance);
            // The negated test also catches NaN from 0 / 0 and sends it to minZoom.
            if (instance.targetZoom > instance.maxZoom) instance.targetZoom = instance.maxZoom;
            else if (!(instance.targetZoom >= instance.minZoom)) instance.targetZoom = instance.minZoom;
        }
        return false;
    }
}
