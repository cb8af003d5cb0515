/*
 * Wraps a stage so drawing goes through a RenderBatch sized to the stage and tied to its camera.
 * getCamera and getBatch cast the base stage's camera and batch, and the getStageCamera and
 * getStageBatch overrides route the base class's own lookups through those casts.
 */
package com.teltatia.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.teltatia.gdx.scenes.scene2d.Scene2dStage;
import com.teltatia.render.batch.RenderBatch;

public class GameStage extends Scene2dStage {

    public GameStage(float width, float height, boolean stretch) {
        super(width, height, stretch);
        RenderBatch b = new RenderBatch();
        b.setSize((int) width, (int) height);
        b.setCamera(getCamera());
        batch = b;
    }

    public OrthographicCamera getCamera() {
        return (OrthographicCamera) super.getStageCamera();
    }

    public RenderBatch getBatch() {
        return (RenderBatch) super.getStageBatch();
    }

    @Override
    public com.badlogic.gdx.graphics.Camera getStageCamera() {
        return getCamera();
    }

    @Override
    public com.badlogic.gdx.graphics.g2d.Batch getStageBatch() {
        return getBatch();
    }
}
