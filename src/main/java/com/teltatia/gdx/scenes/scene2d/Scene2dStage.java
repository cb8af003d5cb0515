/*
 * Keeps one orthographic camera and a batch field for a game written against the older stage API.
 * toStageCoordinates maps a window point through that camera into stage space, and draw refreshes
 * the camera's matrices, so a moved camera needs draw before the next mapping.
 */
package com.teltatia.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The old scene2d Stage shape the game base is written against: a (width, height, stretch)
 * constructor, a root group, a batch that subclasses replace, and toStageCoordinates. Nothing is
 * added to root, so the stage is its camera (window pixels to a y-up width x height space) and
 * its batch; input reaches it as an InputProcessor.
 */
public class Scene2dStage extends InputAdapter {
    private final OrthographicCamera camera = new OrthographicCamera();
    private final Vector3 point = new Vector3();
    public Group root = new Group();
    public Batch batch;

    /** stretch: the width x height space fills the window; otherwise one unit per window pixel. */
    public Scene2dStage(float width, float height, boolean stretch) {
        // y-up with the origin at the bottom left; setToOrtho also computes the matrices, so
        // mapping works before the first draw.
        camera.setToOrtho(false, stretch ? width : Gdx.graphics.getWidth(), stretch ? height : Gdx.graphics.getHeight());
    }

    public Camera getStageCamera() {
        return camera;
    }

    public Batch getStageBatch() {
        return batch;
    }

    public void toStageCoordinates(int screenX, int screenY, Vector2 out) {
        // Unprojects over the whole window. With stretch, 480 x 800 and a 960 x 1600 window, pixel
        // (0, 0) at the top left gives (0, 800) and (480, 800) gives (240, 400). The scratch
        // vector is reused, so out holds the only result.
        camera.unproject(point.set(screenX, screenY, 0));
        out.set(point.x, point.y);
    }

    /** With no actors to draw, this only brings the camera up to date. */
    public void draw() {
        camera.update();
    }
}
