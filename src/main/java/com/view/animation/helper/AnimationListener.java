package com.view.animation.helper;

/**
 * Listeners of a view animation.
 */
public interface AnimationListener {
    /**
     * AnimationController calls this when its set ends, including after a cancel.
     */
    interface Stop {
        void onStop();
    }
}
