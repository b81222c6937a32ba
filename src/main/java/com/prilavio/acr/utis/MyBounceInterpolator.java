/*
 * Maps animation time to a damped cosine, 1 − e^(−t/amplitude)·cos(frequency·t), so the motion
 * overshoots and swings around the end value.
 */
package com.prilavio.acr.utis;

import android.view.animation.Interpolator;

/**
 * Damped bounce: overshoots and settles at 1. A smaller amplitude settles faster, a higher
 * frequency bounces more often.
 */
public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 both factors are 1, so the output starts at 0.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
