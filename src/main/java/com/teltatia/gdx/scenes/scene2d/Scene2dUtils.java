/*
 * Converts a point from a parent's space into an actor's own space and writes it into out, which
 * the call overwrites.
 */
package com.teltatia.gdx.scenes.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Scene2dUtils {
    /** The old Group.toChildCoordinates: (x, y) in the parent's space into actor's own space. */
    public static void toLocalCoordinates(Actor actor, float x, float y, Vector2 out) {
        actor.parentToLocalCoordinates(out.set(x, y));
    }
}
