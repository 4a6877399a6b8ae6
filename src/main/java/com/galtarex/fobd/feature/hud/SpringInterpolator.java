/*
 * Eases with a damped sine, 2^(-10t) · sin((t − tension/4) · 2π / tension) + 1, which gives 0 at
 * input 0 and then swings around 1 with shrinking overshoot, ending within about 0.001 of 1 at
 * input 1. A smaller tension gives a shorter period and so more swings.
 */
package com.galtarex.fobd.feature.hud;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    private final float mTension;

    public SpringInterpolator() {
        mTension=0.4f;
    }

    public SpringInterpolator(float tension) {
        mTension=tension;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input)
                * Math.sin((input - mTension / 4) * (2 * Math.PI) / mTension) + 1);
    }
}
