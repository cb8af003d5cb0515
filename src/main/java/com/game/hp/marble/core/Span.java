/*
 * Holds an integer start and end, printed as the default object string plus "[start - end]".
 */
package com.game.hp.marble.core;

public class Span {
    public int end;
    public int start;

    @Override
    public String toString() {
        return String.valueOf(super.toString()) + "[" + this.start + " - " + this.end + "]";
    }
}
