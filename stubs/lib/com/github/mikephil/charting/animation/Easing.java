// Stand-in for MPAndroidChart's Easing: the easing curve a chart animation uses.
package com.github.mikephil.charting.animation;

public class Easing {
    /** Maps animation progress 0..1 to eased progress 0..1. */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseInQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input * input;
        }
    };
}
