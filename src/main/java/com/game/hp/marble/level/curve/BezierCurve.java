/*
 * Evaluates one coordinate of a cubic Bezier segment in Bernstein form; each instance holds the
 * four control values of one axis.
 */
package com.game.hp.marble.level.curve;

/**
 * One axis of a cubic Bezier segment: evaluate(t) runs from coeffs[0] at t = 0 to coeffs[3] at
 * t = 1, pulled towards coeffs[1] and coeffs[2].
 */
public class BezierCurve {
    public static int CUBIC = 3;
    private double[] coeffs;

    public BezierCurve(int type, double[] coeffs) {
        this.coeffs = coeffs;
    }

    public double evaluate(double t) {
        double u = 1.0d - t;
        // Example: coefficients 0, 0, 100, 100 at t = 0.5 give 37.5 + 12.5 = 50.
        return u * u * u * coeffs[0] + 3.0d * u * u * t * coeffs[1] + 3.0d * u * t * t * coeffs[2] + t * t * t * coeffs[3];
    }
}
