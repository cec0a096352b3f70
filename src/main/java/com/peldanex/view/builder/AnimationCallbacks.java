package com.peldanex.view.builder;

/**
 * Callbacks an animation can be given.
 */
public class AnimationCallbacks {
    /** Maps the elapsed fraction (0..1) of the animation to the fraction of its change. */
    public interface Callback {
        /**
         * The input runs from 0 to 1, while a result may leave that range, as in an overshooting
         * curve.
         */
        float getInterpolation(float input);
    }
}
