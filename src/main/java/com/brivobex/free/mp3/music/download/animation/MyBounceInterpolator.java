/*
 * Bounce interpolator whose output is a damped cosine: it starts at 0, overshoots and settles
 * toward 1, with amplitude setting the decay time and frequency the swing rate.
 */
package com.brivobex.free.mp3.music.download.animation;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float x) {
        // At x = 0 both the exponential and the cosine are 1, so the result is 0; with amplitude
        // 0.2 and x = 1 the envelope is e^-5 ≈ 0.007, so the result is close to 1.
        return (float) (-1 * Math.pow(Math.E, -x/ mAmplitude) *
                        Math.cos(mFrequency * x) + 1);
    }
}
