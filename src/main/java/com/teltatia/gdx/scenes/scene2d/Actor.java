/*
 * Lets subclasses override render instead of draw: scene2d calls draw, which forwards to render,
 * and the default render draws nothing.
 */
package com.teltatia.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * scene2d Actor under its old drawing name: render is draw.
 */
public class Actor extends com.badlogic.gdx.scenes.scene2d.Actor {
    public void render(Batch batch, float parentAlpha) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        render(batch, parentAlpha);
    }
}
