package com.lanletia.helpers;

import android.view.animation.Interpolator;

/**
 * A damped oscillation that settles at 1: amplitude sets how fast it calms down, frequency how
 * many times it swings.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
