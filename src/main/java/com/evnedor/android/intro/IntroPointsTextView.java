/*
 * A text view that counts its displayed integer up or down to a target value. animate(int) records
 * the current text as the start value, then an ObjectAnimator drives a 0 to 100 percentage through
 * POINTS_ANIM_PERCENTAGE, whose setter rewrites the text. When the animation ends, the optional
 * hint view receives the plural string for the target.
 */
package com.evnedor.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;

public class IntroPointsTextView extends TextView {
	private int points = 0;
	private int startPoints = 0;
	private TextView mPointsHintView;
	private int mAnimationDuration = 300;
	private int mAnimationDelay = 0;

	public void setPointsHintView(TextView pointsHintView) {
		mPointsHintView = pointsHintView;
	}

	public IntroPointsTextView(Context context) {
		super(context);
	}

	public IntroPointsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntroPointsTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private int animationPercentage;
	double onePercent;

	public static final Property<View, Integer> POINTS_ANIM_PERCENTAGE = new Property<View, Integer>(
			Integer.class, "pointsAnimPercentage") {
		@Override
		public void set(View object, Integer value) {
			((IntroPointsTextView) object).setAnimationPercentage(value);
		}

		@Override
		public Integer get(View object) {
			return ((IntroPointsTextView) object).getAnimationPercentage();
		}
	};

	public int getAnimationPercentage() {
		return animationPercentage;
	}

	public void setAnimationPercentage(int animationPercentage) {
		this.animationPercentage = animationPercentage;
		// Example: going from 40 to 90 gives onePercent = 0.5, so 33 percent shows 40 +
		// round(16.5) = 57, and 100 percent shows 90.
		setText(Integer.toString(startPoints + (int) Math.round(getAnimationPercentage()
				* onePercent)));
	}

	public void animate(int points) {
		// The current text must be a String holding a decimal integer, or this cast or parse
		// throws.
		startPoints = Integer.valueOf((String) getText());
		this.points = points;
		onePercent = (double) (points - startPoints) / 100.0;

		ObjectAnimator pointsAnimator = ObjectAnimator.ofInt(this,
				IntroPointsTextView.POINTS_ANIM_PERCENTAGE, 0, 100);
		pointsAnimator.setStartDelay(mAnimationDelay);
		pointsAnimator.setDuration(mAnimationDuration);
		pointsAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mPointsHintView != null) {
					mPointsHintView.setText(getResources().getQuantityString(R.plurals.score_plural, points));
				}
			}
		});
		pointsAnimator.start();
	}
}
