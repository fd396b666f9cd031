package com.evnedor.android.flow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A {@link LinearLayout} that draws a white line under the centered title, which moves along with the
 * scroll position and the toolbar compression.
 */
public class DisablingHorizontalScrollView extends LinearLayout {

    /**
     * An interpolator for the line's displacement while the toolbar compresses.
     */
    private DecelerateInterpolator mDecelerateInterpolator;
    /**
     * The stored current scroll value.
     */
    private int mScrollX;
    /**
     * The width of the line drawn under the title.
     */
    private int mTitleWidth;
    /**
     * The width of the view, after it is measured.
     */
    private int mWidth;
    /**
     * The height of the view, after it is measured.
     */
    private int mHeight;
    /**
     * The paint object for drawing on canvas.
     */
    private Paint mPaint;

    @SuppressWarnings("unused")
    public DisablingHorizontalScrollView(Context context) {
        super(context);
        initialize();
    }

    @SuppressWarnings("unused")
    public DisablingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @SuppressWarnings("unused")
    public DisablingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mDecelerateInterpolator = new DecelerateInterpolator();
        mTitleWidth = Assistant.getPixelsFromDp(100, getContext());

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.easy_white));

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = getViewTreeObserver();
                // Runs once: the listener removes itself so size and stroke are captured on the
                // first draw only. Later size changes are not picked up.
                obs.removeOnPreDrawListener(this);
                mWidth = getWidth();
                mHeight = getHeight();
                // Stroke is a tenth of the height, e.g. 5 px for a 50 px view. Integer division
                // truncates before the float conversion.
                mPaint.setStrokeWidth(mHeight / 10);
                return true;
            }
        });
    }

    public void scrollTo(int scroll) {
        // Subtracting the left padding keeps the line aligned with the content start. The same
        // value offsets the line's x in dispatchDraw.
        mScrollX = scroll - getPaddingLeft();
        scrollTo(mScrollX, 0);
        invalidate(); // redraws so the line follows the new scroll position
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int slidingDistance = 0;
        int transpositionDistance = 0;
        int totalHeight;
        // Stays 0 until the first pre-draw, so an earlier draw places the line relative to x 0.
        int totalWidth = mWidth;
        int lineWidth = mTitleWidth;

        if (getParent() instanceof FlowToolbar) { // OK, so we're in the tab bar.
            // Reads the panel height from the great-grandparent, which must be a
            // SlidingUpPanelLayout or this cast throws.
            totalHeight = ((SlidingUpPanelLayout) getParent().getParent().getParent()).getPanelHeight();
            slidingDistance = ((FlowToolbar) getParent()).getTitleDiff();
            float factor = mDecelerateInterpolator.getInterpolation(((FlowToolbar) getParent()).getCompression());
            // The line shifts by the full title difference only when the compression maps to 1. At
            // 0 compression it stays centered.
            transpositionDistance = (int) (slidingDistance * factor);
        } else {
            totalHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        }

        // This controls alpha, which is the bottom line
        int toolbarSize = getResources().getDimensionPixelSize(R.dimen.toolbar_height) / 2;
        // Ratio of the panel height above half the toolbar height. Example: a toolbar of 112 px
        // gives toolbarSize 56, so a panel of 112 px gives f = 1 (opaque) and 56 px gives 0.
        // Nothing clamps f, so a taller panel pushes the alpha past 255 and a shorter one makes it
        // negative.
        float f = (float) (totalHeight - toolbarSize) / toolbarSize;
        mPaint.setAlpha((int) (255 * f));

        // Draw a line under the centered title
        canvas.drawLine(
                mScrollX + totalWidth / 2 - lineWidth / 2 + transpositionDistance,
                mHeight - mPaint.getStrokeWidth() / 2,
                mScrollX + totalWidth / 2 + lineWidth / 2 + transpositionDistance,
                mHeight - mPaint.getStrokeWidth() / 2,
                mPaint);
    }
}
