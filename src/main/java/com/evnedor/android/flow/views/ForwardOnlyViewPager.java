/*
 * Vertical pager that runs every touch event through a GestureDetector before deciding whether the
 * paging superclass sees it. onDown clears the per-gesture flags, and onScroll and onFling set
 * them from drag distance and fling velocity. The intercept and touch handlers then read those
 * flags to hold back paging during a short drag, or to swallow the release when a qualifying fling
 * meets a compressed tab bar reported by the FlowManager. While scrolling is disabled, a vertical
 * drag past the slop stops handling for the rest of that gesture. The detector call comes first in
 * each handler because it updates the flags that the same event is then judged by.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.Assistant;

public class ForwardOnlyViewPager extends RecyclingVerticalViewPager implements GestureDetector.OnGestureListener {
    
    // Velocity in dp / seconds that has to be reached for a fling to count as flinging up
    private static final float FLING_VELOCITY_DP = 200f;
    private static final float DAY_UNLOCKING_UNLIKELIHOOD = 2.5f;
    
    /**
     * Optional, and every read is null-checked; while it is unset, the fling-release shortcut
     * never applies.
     */
    private FlowManager mFlowManager;
    
    private GestureDetector mGestureDetector;
    private boolean mIsIntercepting;
    /**
     * Set in onScroll while scrolling is disabled and cleared only in onDown, so once set it stops
     * delegation for the rest of the gesture.
     */
    private boolean mShouldAbortScrolling;
    /**
     * Set by onScroll when the upward drag is still under twice the reduced slop, which also
     * covers downward drags because their difference is negative.
     */
    private boolean mIsScrollingUp;
    private boolean mIsFlingingUp;
    private boolean mIsScrollingDown;
    /**
     * Latches once the drag passes the threshold, so onFling ignores any later fling in the same
     * gesture.
     */
    private boolean mHasDraggedEnoughToDisableFling;
    private boolean mIsScrollingUpPending;
    private boolean mHasPendingMotionEventCoordinates;
    private float mPendingMotionEventXCoord;
    private float mPendingMotionEventYCoord;
    
    private boolean mScrollingDisabled = false;
    
    public ForwardOnlyViewPager(Context context) {
        super(context);
        
        initialize();
    }
    
    public ForwardOnlyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initialize();
    }

    public boolean isScrollingDisabled() {
        return mScrollingDisabled;
    }

    /**
     * Also locks or unlocks toolbar dragging on the great-grandparent when it is an
     * InterceptingRelativeLayout. Each getParent() result is dereferenced without a check, so the
     * pager must already sit under three ancestor levels.
     */
    public void setScrollingDisabled(boolean scrollingDisabled) {
        if (getParent().getParent().getParent() instanceof InterceptingRelativeLayout) {
            ((InterceptingRelativeLayout) getParent().getParent().getParent()).setToolbarLocked(scrollingDisabled);
        }
        
        this.mScrollingDisabled = scrollingDisabled;
    }

    private void initialize() {
        mGestureDetector = new GestureDetector(getContext(), this);
        // With long press off, a held finger keeps producing scroll callbacks instead of switching
        // the detector into long-press mode.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setManager(FlowManager flowManager) {
        mFlowManager = flowManager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        
        // Scroll state 2 is settling
        if (getScrollState() != 2) {
            // Pass the current event to the gesture detector to process
            mGestureDetector.onTouchEvent(ev);
            
            // After an abort nothing is intercepted, and this holds until onDown clears the flag.
            if (!mShouldAbortScrolling) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // If the superclass throws IllegalArgumentException it is swallowed, and
                    // result stays false.
                    try {
                        // On ACTION_UP, onFling has already run inside the detector call above, so
                        // the flags reflect this release, and intercepting keeps the superclass
                        // from ever seeing it.
                        if (mIsFlingingUp && mIsScrollingUp && mFlowManager != null && mFlowManager.isTabbarCompressed()) {
                            result = true;
                        } else {
                            result = super.onInterceptTouchEvent(ev);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                } else {
                    // During a short drag the superclass receives no move events, so the page does
                    // not follow the finger.
                    if (mIsScrollingUp) {
                        if (mIsFlingingUp) {
                            mIsFlingingUp = false;
                            
                            if (mFlowManager != null) {
                                if (mFlowManager.isTabbarCompressed()) {
                                }
                            }
                        }
                    } else {
                        try {
                            result = super.onInterceptTouchEvent(ev);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }
        }
        
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Defaults to consumed, so events during settling, and move events during an aborted or
        // short drag, are swallowed without reaching the superclass.
        boolean result = true;
        
        // Scroll state 2 is settling
        if (getScrollState() != 2) {
            // Pass the current event to the gesture detector to process
            mGestureDetector.onTouchEvent(ev);
            
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (!mIsFlingingUp && mFlowManager != null && mFlowManager.getToolbar().getCompression() != 0.0f && mFlowManager.getToolbar().getCompression() != 1.0f) {
                }
            }
            
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // Uses the same release rule as onInterceptTouchEvent, and it likewise relies on
                // onFling having run inside the detector call above.
                if (mIsFlingingUp && mIsScrollingUp && mFlowManager != null && mFlowManager.isTabbarCompressed()) {
                    result = true;
                } else {
                    result = false;
                    try {
                        result = super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                if (!mShouldAbortScrolling) {
                    if (mIsScrollingUp) {
                        if (mIsFlingingUp) {
                            mIsFlingingUp = false;
                            
                            if (mFlowManager != null) {
                                if (mFlowManager.isTabbarCompressed()) {
                                }
                            }
                        }
                    } else {
                        result = false;
                        try {
                            result = super.onTouchEvent(ev);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        // Each new gesture starts with these flags cleared; the detector's return value is not
        // used by the handlers.
        mShouldAbortScrolling = false;
        mIsScrollingUp = false;
        mIsFlingingUp = false;
        mHasDraggedEnoughToDisableFling = false;
        
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
        
        // Uses 80% of the platform paging slop, truncated to an int. For example, a 20 px slop
        // becomes 16, so the branch below switches at an upward drag of 32 px.
        touchSlop = (int) (touchSlop * 0.8f);
        
        if (mScrollingDisabled) {
            // Either direction counts here, because the difference is taken as an absolute value.
            if (Math.abs(e1.getY() - e2.getY()) >= touchSlop) {
                mShouldAbortScrolling = true;
            }
        } else {
            // e1 is the down event, so a positive difference means the finger has moved up from
            // where it touched down.
            if ((e1.getY() - e2.getY()) < (touchSlop * 2)) {
                mIsScrollingUp = true;
            } else {
                mHasDraggedEnoughToDisableFling = true;
                mIsScrollingUp = false;
            }
        }
        
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mHasDraggedEnoughToDisableFling) {
            // Compares against the dp threshold converted to pixels. Only a positive Y velocity
            // qualifies, and only when no long drag came before it.
            if (velocityY > Assistant.getPixelsFromDp(FLING_VELOCITY_DP, getContext())) {
                mIsFlingingUp = true;
            }
        }
        
        return true;
    }

}
