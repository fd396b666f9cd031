/*
 * Draws a white filled disc with a yellow arc on top of it. The arc starts at the top and sweeps
 * clockwise in proportion to a 0–100 progress value. ARC_PROGRESS lets ObjectAnimator drive
 * setProgress, and animate runs that property from 0 to a target after a delay. onSizeChanged
 * builds both drawing rectangles, and onDraw uses them.
 */
package com.evnedor.android.flow.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evnedor.android.inner.Assistant;

public class DayProgressCircle extends View {

	/**
	 * Both values are dp and are converted to pixels in initialize. The stroke is centred on the
	 * inset oval, so with both at 23dp the yellow ring covers about 11.5dp to 34.5dp in from the
	 * view's edge.
	 */
	private static final int PROGRESS_ARC_MARGIN = 23;
	private static final int PROGRESS_ARC_WIDTH = 23;
    /**
     * Milliseconds. Changes through the setters only affect animations started later.
     */
    private int mAnimationDuration = 1000;
    private int mAnimationDelay = 500;

    private int mProgressArcMarginPx;
    private int mProgressArcWidthPx;

    private int w;
    private int h;

    private float progressDegrees;

    RectF progressRect;
    RectF backgroundRect;
    private Paint backgroundPaint;
	private Paint progressPaint;

    /**
     * ObjectAnimator calls set on every frame. The casts mean this property only works on
     * DayProgressCircle views.
     */
    public static final Property<View, Integer> ARC_PROGRESS = new Property<View, Integer>
            (Integer.class, "arcProgress") {
		@Override
		public void set(View object, Integer value) {
			((DayProgressCircle) object).setProgress(value);
		}

		@Override
		public Integer get(View object) {
			return ((DayProgressCircle) object).getProgress();
		}
	};
	private int progress;

	public DayProgressCircle(Context context) {
		super(context);
		initialize();
	}

	public DayProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DayProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
        mProgressArcMarginPx = Assistant.getPixelsFromDp(PROGRESS_ARC_MARGIN, getContext());
        mProgressArcWidthPx = Assistant.getPixelsFromDp(PROGRESS_ARC_WIDTH, getContext());

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#F8C200"));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mProgressArcWidthPx);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        progressDegrees = 0;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        this.h = h;
        // The background oval fills the whole view, and the arc's rectangle is inset by the margin
        // on every side. Both are rebuilt on each size change.
        backgroundRect = new RectF(0, 0, w, h);
        progressRect = new RectF(mProgressArcMarginPx, mProgressArcMarginPx, w - mProgressArcMarginPx, h -
                mProgressArcMarginPx);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        canvas.drawOval(backgroundRect, backgroundPaint);
		System.out.println("E10PD: " + progressDegrees);
		// On an Android canvas, 0 degrees points right and angles grow clockwise, so 270 starts
		// the sweep at 12 o'clock. Passing false draws only the stroked arc, with no lines to the
		// centre.
		canvas.drawArc(progressRect, 270, progressDegrees, false, progressPaint);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// One percent equals 3.6 degrees: 25 gives 90 degrees, a quarter turn, and 100 gives a
		// full circle.
		progressDegrees = (float) (progress * 3.6);
		invalidate();
	}

	public void animate(int progressPercentage) {
		// Each call restarts from 0, whatever the current progress is.
		ObjectAnimator animator = ObjectAnimator.ofInt(DayProgressCircle.this, ARC_PROGRESS, 0, progressPercentage);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setStartDelay(mAnimationDelay);
		animator.setDuration(mAnimationDuration);
		animator.start();
	}

    public void setAnimationDuration(int mAnimationDuration) {
        this.mAnimationDuration = mAnimationDuration;
    }

    public void setAnimationDelay(int mAnimationDelay) {
        this.mAnimationDelay = mAnimationDelay;
    }
}
