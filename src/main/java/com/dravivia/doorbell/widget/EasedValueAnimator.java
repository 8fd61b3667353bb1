/*
 * Moves one float from a start value to a target over a duration based on their ratio, advanced
 * each time the caller invokes update. start records the clock, both endpoints, the interpolator
 * and two positions. update then recomputes the value from elapsed animation time, and
 * getCurrentValue reads it. The start and end positions are only stored and handed back.
 */
package com.dravivia.doorbell.widget;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class EasedValueAnimator {
	/**
	 * Starts as true, so update returns false until start has been called.
	 */
	private boolean finished = true;
	private Interpolator interpolator;
	private float currentValue;
	private float startValue;
	private float targetValue;
	private int startPosition;
	private int endPosition;
	private long startTime;
	private int duration;

	private boolean isFinished() {
		return finished;
	}

	/**
	 * Returns false once finished so the caller can stop calling it. The call that reaches the
	 * duration snaps to the target, sets finished and still returns true.
	 */
	public boolean update() {
		if (isFinished()) {
			return false;
		}

		long curTime = AnimationUtils.currentAnimationTimeMillis();
		if (curTime - startTime < duration) {
			float progress = (float) (curTime - startTime) / duration;
			float scale = interpolator.getInterpolation(progress);
			// Each step places the value at a fraction of the original span from the start value.
			currentValue = startValue + scale * (targetValue - startValue);
		} else {
			currentValue = targetValue;
			finished = true;
		}
		return true;
	}

	public float getCurrentValue() {
		return currentValue;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void start(float curValue, float targetZoom,int start, int end, Interpolator interpolator) {
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.interpolator = interpolator;
		this.currentValue = curValue;
		this.startValue = curValue;
		this.targetValue = targetZoom;
		this.startPosition=start;
		this.endPosition=end;
		// Takes the ratio of the larger value to the smaller, so 1 to 2 and 2 to 1 both give 2. A
		// current value of 0 with a positive target gives Infinity, which the cap below reduces to
		// 4.
		float diffValue = (targetZoom > currentValue ? targetZoom
				/ currentValue : currentValue / targetZoom);

		int gradation = 4;
		if (diffValue > gradation) {
			diffValue = gradation;
		}

		int zoomTime = 3600;
		int baseTime = 220;
		// Duration is 220 + sqrt(3600 × ratio) ms. A ratio of 1 gives 280 ms, a ratio of 2 gives
		// 304 ms, and the cap of 4 gives the maximum of 340 ms.
		this.duration = (int) (baseTime + Math.sqrt(zoomTime * diffValue));

		this.finished = false;
	}
}
