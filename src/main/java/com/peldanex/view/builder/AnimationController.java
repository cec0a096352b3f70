/*
 * Each animate call makes a controller with one builder, and start gathers every builder's
 * animators into a single AnimatorSet played together. Duration, delay, interpolator and stop
 * listener are only stored here and take effect when start runs, so set them before it; each
 * builder is given this controller to reach them.
 */
package com.peldanex.view.builder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;

import com.view.animation.helper.AnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the property animations of its builders together, with one duration, delay and
 * interpolator, and reports the end to the stop listener.
 */
public class AnimationController {
    private final List<ViewAnimationBuilder> builders = new ArrayList<>();
    /**
     * -1 marks an unset duration: start then leaves the set's duration alone and each animator
     * keeps its own.
     */
    private long duration = -1;
    private long startDelay = 0;
    private AnimationCallbacks.Callback interpolator;
    private AnimationListener.Stop stopListener;

    public static ViewAnimationBuilder animate(View... views) {
        return new AnimationController().addAnimationBuilder(views);
    }

    private ViewAnimationBuilder addAnimationBuilder(View... views) {
        ViewAnimationBuilder builder = new ViewAnimationBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setInterpolator(AnimationCallbacks.Callback interpolator) {
        this.interpolator = interpolator;
    }

    public void onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
    }

    public void start() {
        List<Animator> animators = new ArrayList<>();
        for (ViewAnimationBuilder builder : builders) {
            animators.addAll(builder.getAnimators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        if (duration >= 0) set.setDuration(duration);
        set.setStartDelay(startDelay);
        if (interpolator != null) {
            // The wrapper reads the interpolator field on every frame, so the callback in place at
            // that moment is the one used.
            set.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return interpolator.getInterpolation(input);
                }
            });
        }
        // onAnimationEnd also follows a cancel, so the stop listener runs then too; the field is
        // read at that moment, so a listener set after start still gets the call.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) stopListener.onStop();
            }
        });
        set.start();
    }
}
