/*
 * Counts a number up from 0 to a points total on screen. An animator drives a percentage from 0 to
 * 100 through POINTS_ANIM_PERCENTAGE, and each step shows the percentage multiplied by one
 * hundredth of the total, rounded. animate sets that factor, so the counted text only means
 * something after animate has been called.
 */
package com.evnedor.android.flow.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.widget.TextView;

public class DayProgressPointsTextView extends TextView {

	private int points = 0;
	private int animationPercentage;
    /**
     * Points per percent, set by animate; for example, 37 points gives 0.37.
     */
    double onePercent;

	private int mAnimationDuration = 1000;

	private int mAnimationDelay = 500;

	public static final Property<View, Integer> POINTS_ANIM_PERCENTAGE = new Property<View,
			Integer>(Integer.class, "pointsAnimPercentage") {
		@Override
		public void set(View object, Integer value) {
			((DayProgressPointsTextView) object).setAnimationPercentage(value);
		}

		@Override
		public Integer get(View object) {
			return ((DayProgressPointsTextView) object).getAnimationPercentage();
		}
	};

	public DayProgressPointsTextView(Context context) {
		super(context);
	}

	public DayProgressPointsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DayProgressPointsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getAnimationPercentage() {
		return animationPercentage;
	}

    /**
     * Called on each animation frame. At 50 percent with 37 points it shows Math.round(18.5),
     * which is 19, and at 100 percent it shows exactly 37.
     */
    public void setAnimationPercentage(int animationPercentage) {
		this.animationPercentage = animationPercentage;
		setText(Integer.toString((int) Math.round(this.getAnimationPercentage() * onePercent)));
	}

	public void animate(int maxPoints) {
		this.points = maxPoints;
		onePercent = points / 100.0;
		// The animator runs from 0 to 100 each time, so the count always restarts from zero.
		ObjectAnimator animator = ObjectAnimator.ofInt(DayProgressPointsTextView.this, POINTS_ANIM_PERCENTAGE, 0, 100);
		animator.setStartDelay(mAnimationDelay);
		animator.setDuration(mAnimationDuration);
		animator.start();
	}

    public void setAnimationDuration(int mAnimationDuration) {
        this.mAnimationDuration = mAnimationDuration;
    }

    /**
     * Milliseconds. Only animations started later use the new value.
     */
    public void setAnimationDelay(int mAnimationDelay) {
        this.mAnimationDelay = mAnimationDelay;
    }
}
