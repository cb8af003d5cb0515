/*
 * Lets the tween engine animate a MarbleShooter through numbered tween types. Type 5 reads the aim
 * power and writes the aim distance. Type 6 reads and writes the origin, then repositions the
 * balls. Types 3 and 4 report value counts but read or write nothing.
 */
package com.game.hp.marble.core;

import aurelienribon.tweenengine.TweenAccessor;

public class BallTweenAccessor implements TweenAccessor<MarbleShooter> {
    @Override
    public int getValues(MarbleShooter input, int relativeType, float[] returnValues) {
        // The returned count says how many slots the engine should use, and defaults to 2; types 3
        // and 4 fill no slots.
        int returnValuesCount = 2;
        switch (relativeType) {
            case 3:
                break;
            case 4:
                returnValuesCount = 3;
                break;
            case 5:
                returnValues[0] = input.getAimPower();
                returnValuesCount = 1;
                break;
            case 6:
                returnValues[0] = input.getOriginX();
                returnValues[1] = input.getOriginY();
                break;
            default:
                assert false;
                // An unknown type returns -1 when assertions are disabled.
                returnValuesCount = -1;
                break;
        }
        return returnValuesCount;
    }

    @Override
    public void setValues(MarbleShooter input, int relativeType, float[] newValues) {
        switch (relativeType) {
            case 3:
            case 4:
                break;
            case 5:
                input.setAimDistance(newValues[0]);
                break;
            case 6:
                input.setOrigin(newValues[0], newValues[1]);
                // Runs after setOrigin, so the reset works from the new origin.
                input.resetBallPositions();
                break;
            default:
                assert false;
                break;
        }
    }
}
