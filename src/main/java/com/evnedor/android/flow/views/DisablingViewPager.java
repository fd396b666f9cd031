package com.evnedor.android.flow.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.Assistant;

public class DisablingViewPager extends ViewPager implements GestureDetector.OnGestureListener {

    private static final float DAY_LOCKING_LIKELIHOOD = 1f;
    private static final float LOCK_VELOCITY_DP = 200; // dp/s
    private boolean mScrollingDisabled = false;
    private FlowManager mFlowManager;
    private GestureDetector mGestureDetector;
    private int mState;

    // For scrolling horizontally and vertically
    private float mOldX, mOldY;
    private boolean mIsScrollingHorizontally;
    private boolean mIsScrollingVertically;
    private boolean horizontalScrollLock;
    private boolean verticalScrollLock;

    public DisablingViewPager(Context context) {
        super(context);
        initialize();
    }

    public DisablingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        mGestureDetector = new GestureDetector(getContext(), this);
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setScrollingDisabled(boolean disabled) {
        mScrollingDisabled = disabled;
    }

    public boolean isScrollingDisabled() {
        return mScrollingDisabled;
    }

    public void setManager(FlowManager manager) {
        this.mFlowManager = manager;
    }

    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        // Reset on every intercepted event; the flags are not read in the shown code.
        horizontalScrollLock = false;
        verticalScrollLock = false;
        // While the tab bar is compressed or scrolling is disabled the pager never intercepts, so paging by swipe is off.
        if (!mFlowManager.isTabbarCompressed() && !mScrollingDisabled) {
            // On a down event away from the first page, the result of the superclass is returned
            // at once. If it throws IllegalArgumentException, it runs again below.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mState != 0) {
                try {
                    return super.onInterceptTouchEvent(event);
                } catch (IllegalArgumentException ex) {
                    // ignored, retried below
                }
            }
            try {
                // Any exception from the pager counts as not intercepting, so the touch goes on to
                // the children.
                intercepted = super.onInterceptTouchEvent(event);
            } catch (Exception ex) {
                // swallowed exception
            }
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the compression check so onDown resets the direction flags for every gesture.
        mGestureDetector.onTouchEvent(event);
        boolean consumed = false;
        // A compressed tab bar swallows the event without paging. The detector above still sees
        // every event, so scroll state keeps updating.
        if (mFlowManager.isTabbarCompressed() || mScrollingDisabled) {
            consumed = true;
        } else {
            try {
                consumed = super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }
        return consumed;
    }

    /**
     * Just zero out all scrolling states when a new scrolling session starts.
     *
     * @param event The details of the gesture that was just recognized.
     * @return false
     */
    @Override
    public boolean onDown(MotionEvent event) {
        horizontalScrollLock = false;
        verticalScrollLock = false;
        mIsScrollingHorizontally = false;
        mIsScrollingVertically = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // Nothing, required for interface GestureDetector.OnGestureListener
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Marks the current gesture as vertical or horizontal once its scroll distance passes a fraction of the
     * paging touch slop.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // For taps, these values will remain false and won't affect anything
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Only positive distanceY counts, which means upward finger movement. Vertical needs 0.6
        // of the paging slop and horizontal only 0.3. Once a gesture is marked vertical it can no
        // longer become horizontal.
        if (distanceY > touchSlop * DAY_LOCKING_LIKELIHOOD * 0.6f) {
            mIsScrollingVertically = true;
        }
        if (!mIsScrollingVertically && Math.abs(distanceX) > touchSlop * DAY_LOCKING_LIKELIHOOD * 0.3f) {
            mIsScrollingHorizontally = true;
        }
        return true;
    }

    // Recognizes a fast upward fling on the first page, but takes no action on it
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Threshold is 200 dp/s converted to pixels. A negative velocityY means an upward fling,
        // and it must be faster than the horizontal speed.
        if (!mIsScrollingHorizontally && mState == 0
                && velocityY < -Assistant.getPixelsFromDp(LOCK_VELOCITY_DP, getContext())
                && Math.abs(velocityX) < Math.abs(velocityY)) {
            // no action
        }
        return true;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        // Nothing, required for interface GestureDetector.OnGestureListener
    }
}
