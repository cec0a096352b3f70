/*
 * Collects ObjectAnimators for one or more views and forwards duration, interpolator, delay and
 * stop-listener settings to a shared AnimationController, which start() triggers. Each
 * animateProperty call adds one animator per target for the named property, with values passed
 * through convertValues for dp scaling. Setters return this for chaining, and getTarget and dpToPx
 * read the first target, so at least one view is needed.
 */
package com.peldanex.view.builder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.view.animation.helper.AnimationListener;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimationBuilder {

	private boolean started;
	private final AnimationController controller;

	private final View[] targets;
	private final List<Animator> animators = new ArrayList<>();
	private boolean useDp = false;
	private Interpolator interpolator = null;

	public ViewAnimationBuilder(AnimationController controller, View... targets) {
		this.controller = controller;
		this.targets = targets;
	}

	protected float dpToPx(float dp) {
		// Example: at a density of 2.0, 8 dp becomes 16 px.
		return dp * targets[0].getContext().getResources().getDisplayMetrics().density;
	}

	public ViewAnimationBuilder setDuration(long duration) {
		this.controller.setDuration(duration);
		return this;
	}

	public ViewAnimationBuilder setInterpolator(AnimationCallbacks.Callback inter) {
		this.controller.setInterpolator(inter);
		// The same callback is also kept as an Interpolator through a method reference, so
		// getInterpolator can return it.
		this.interpolator = inter::getInterpolation;
		return this;
	}

	public ViewAnimationBuilder animateProperty(String propertyName, float... values) {
		for (View target: targets) {
			// Each target gets its own animator, so three views and one call add three animators
			// that share the same values.
			this.animators.add(ObjectAnimator.ofFloat(target, propertyName, convertValues(values)));
		}
		return this;
	}

	protected List<Animator> getAnimators() {
		return animators;
	}

	protected float[] convertValues(float... values) {
		// Without dp mode, the caller's array is returned as is instead of a converted copy.
		if(!useDp)
			return values;

		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = dpToPx(values[i]);
		}
		return result;
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public ViewAnimationBuilder setStartDelay(long startDelay) {
		this.controller.setStartDelay(startDelay);
		return this;
	}

	public ViewAnimationBuilder onStop(AnimationListener.Stop stop) {
		this.controller.onStop(stop);
		return this;
	}
	public ViewAnimationBuilder translateY(float... values) {
		return animateProperty("translationY", values);
	}

	public ViewAnimationBuilder translateX(float... values) {
		return animateProperty("translationX", values);
	}

	/**
	 * started becomes true only after controller.start returns, so a throwing start leaves
	 * isStarted false.
	 */
	public AnimationController start() {
		controller.start();
		started = true;
		return controller;
	}
	public View getTarget() {
		return targets[0];
	}

	public boolean isStarted() {
		return started;
	}
}
