/*
 * Sends a throwable's text and stack trace to libGDX's error log under the tag engine.
 */
package com.teltatia.game2.util;

import com.badlogic.gdx.Gdx;

public class ErrorLogger {
    /** Logs the exception; the caller carries on. */
    public static void log(Throwable t) {
        Gdx.app.error("engine", t.toString(), t);
    }
}
