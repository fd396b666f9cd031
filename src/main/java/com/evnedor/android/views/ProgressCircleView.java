/*
 * Draws a circular progress ring: a full background circle with a green arc over it whose sweep is
 * set by an integer progress value. The constructors resolve an arc inset and stroke width (from
 * XML attributes or dp defaults) and build both stroke paints. onSizeChanged fits the arc
 * rectangles to the view, and onDraw paints the ring from that state. setProgress converts
 * progress to a sweep angle and redraws. animate drives setProgress through the ARC_PROGRESS
 * property with an ObjectAnimator, using the delay and duration fields.
 */
package com.evnedor.android.views;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class ProgressCircleView extends View {

    /**
     * Default stroke width and inset in dp, converted to pixels only when the XML attributes are
     * absent.
     */
    private static final int PROGRESS_ARC_WIDTH = 4;
    private static final int PROGRESS_ARC_MARGIN = 23;

    private Paint progressPaint;
    private Paint backgroundPaint;
    RectF progressRect;
    RectF backgroundRect;
    /**
     * Progress as a percentage; 100 maps to a full 360 degree sweep.
     */
    private int progress;
    /**
     * Sweep angle of the progress arc in degrees, derived from progress by setProgress.
     */
    private float progressDegrees;
    private int mProgressArcWidthPx;
    private int mProgressArcMarginPx;
    /**
     * Animation timing in milliseconds, read each time animate builds an animator, so setters must
     * run before animate to take effect.
     */
    private int mAnimationDuration = 1000;
    private int mAnimationDelay = 500;

    public ProgressCircleView(Context context) {
        super(context);
        initialize();
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize() {
        initialize(Assistant.getPixelsFromDp(23.0F, getContext()),
                Assistant.getPixelsFromDp(4.0F, getContext()));
    }

    private void initialize(AttributeSet attrs) {
        // Each attribute falls back to its dp default converted to pixels; the TypedArray is
        // recycled once both values are read.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressCircleView);
        final int arcMargin = attributes.getDimensionPixelSize(R.styleable.ProgressCircleView_arcMargin, Assistant.getPixelsFromDp(PROGRESS_ARC_MARGIN, getContext()));
        final int arcWidth = attributes.getDimensionPixelSize(R.styleable.ProgressCircleView_arcWidth, Assistant.getPixelsFromDp(PROGRESS_ARC_WIDTH, getContext()));
        attributes.recycle();
        initialize(arcMargin, arcWidth);
    }

    private void initialize(int arcMargin, int arcWidth) {
        mProgressArcMarginPx = arcMargin;
        mProgressArcWidthPx = arcWidth;

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.easy_green));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mProgressArcWidthPx);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.easy_white));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(mProgressArcWidthPx);

        // Until setProgress is called, the arc shows a 280 degree sweep even though progress is 0.
        this.progressDegrees = 280.0F;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The arc box is inset by the margin on every side; a 200x200 view with a 23px margin
        // gives (23, 23, 177, 177). The stroke is centred on this box, so half the arc width lies
        // outside it.
        progressRect = new RectF(mProgressArcMarginPx, mProgressArcMarginPx, w - mProgressArcMarginPx, h - mProgressArcMarginPx);
        backgroundRect = new RectF(mProgressArcMarginPx, mProgressArcMarginPx, w - mProgressArcMarginPx, h - mProgressArcMarginPx);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Angle 270 is the top of the circle and sweeps run clockwise. The background ring is
        // drawn first so the progress arc paints over it.
        canvas.drawArc(backgroundRect, 270.0F, 360.0F, false, backgroundPaint);
        canvas.drawArc(progressRect, 270.0F, progressDegrees, false, progressPaint);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;

        // Example: progress 50 gives 50 * 3.6 = 180 degrees, a half ring; invalidate schedules
        // onDraw with the new sweep.
        this.progressDegrees = (float) (progress * 3.6); //this makes the entire circle filled completely
        invalidate();
    }

    public void animate(int progressPercentage, AnimatorListenerAdapter listener) {
        // Animates from the current progress to the target; each frame calls ARC_PROGRESS.set,
        // which goes through setProgress and redraws.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, ARC_PROGRESS, getProgress(), progressPercentage);
        animator.addListener(listener);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setStartDelay(mAnimationDelay);
        animator.setDuration(mAnimationDuration);
        animator.start();
    }

    /**
     * Animatable property that casts its target to ProgressCircleView, so it only works on
     * instances of this class.
     */
    public static final Property<View, Integer> ARC_PROGRESS = new Property<View, Integer>(Integer.class, "arcProgress") {
        @Override
        public void set(View object, Integer value) {
            ((ProgressCircleView)object).setProgress(value);
        }

        @Override
        public Integer get(View object) {
            return ((ProgressCircleView)object).getProgress();
        }
    };

    /**
     * The default duration is {@link #mAnimationDuration}
     * @param duration the required duration
     */
    public void setAnimationDuration(int duration){
        this.mAnimationDuration = duration;
    }

    /**
     * The default delay is {@link #mAnimationDelay}
     * @param delay the required delay
     */
    public void setAnimationDelay(int delay){
        this.mAnimationDelay = delay;
    }
}
