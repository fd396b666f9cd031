/*
 * Shows a hint under the day's progress. When fewer points are reached than the maximum, it shows
 * formatted text naming the maximum at 13dip. When the maximum is reached or passed, it shows the
 * completion text and animates its font size from 0 to 12dip. FONT_SIZE_ANIM is the property
 * ObjectAnimator uses for that size change.
 */
package com.evnedor.android.flow.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.evnedor.android.R;

public class DayProgressHintTextView extends TextView {

	/**
	 * Each animation frame sets the size in dip units through the cast, so the property only works
	 * on this class.
	 */
	public static final Property<View, Float> FONT_SIZE_ANIM = new Property<View,
			Float>(Float.class, "fontSizeAnim") {
		@Override
		public void set(View object, Float value) {
			((DayProgressHintTextView) object).setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
		}

		@Override
		public Float get(View object) {
			return ((DayProgressHintTextView) object).getTextSize();
		}
	};

	private int mAnimationDuration = 1000;

	private int mAnimationDelay = 500;

	public DayProgressHintTextView(Context context) {
		super(context);
	}

	public DayProgressHintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DayProgressHintTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPoints(int reached, int maximum) {
		// Equal values take the maximum branch; for example, 40 of 40 plays the growing completion
		// text. reached is only compared and never shown.
		if(reached<maximum){
			this.setText(String.format(getResources().getString(R.string.day_progress_hint_notmax), maximum));
			this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		}else{
			this.setText(getResources().getString(R.string.day_progress_hint_max));
			ObjectAnimator animator = ObjectAnimator.ofFloat(DayProgressHintTextView.this, FONT_SIZE_ANIM,
					0.0f, 12.0f);
			// With a tension of 3, the size shoots past 12dip before it settles back to 12.
			animator.setInterpolator(new OvershootInterpolator(3f));
			animator.setStartDelay(mAnimationDelay);
			animator.setDuration(mAnimationDuration);
			animator.start();
		}
	}

    /**
     * Milliseconds. Only animations started later use the new value.
     */
    public void setAnimationDelay(int mAnimationDelay) {
        this.mAnimationDelay = mAnimationDelay;
    }

    public void setAnimationDuration(int mAnimationDuration) {
        this.mAnimationDuration = mAnimationDuration;
    }
}
