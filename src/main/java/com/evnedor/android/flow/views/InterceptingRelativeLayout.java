/*
 * Relative layout inside a SlidingUpPanelLayout that turns vertical drags into a toolbar
 * compression between 0 and 1 and settles it when the finger lifts. A GestureDetector reports
 * drags and flings: onDown stores the starting compression, onScroll adds the drag scaled by the
 * toolbar button height, and onFling or the release check completes the compression. The layout
 * intercepts only once the toolbar reports compressed. A single tap on an uncompressed toolbar
 * hides it or collapses the panel. Dragging and flinging leave the toolbar alone while the panel
 * is expanded or while the pager has locked it.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evnedor.android.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class InterceptingRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener {
    
    private FlowToolbar mToolbar;
    private int mToolbarButtonsHeight;
    private GestureDetector mGestureDetector;
    private boolean mIsFlinging;
    private float mLastToolbarCompression;
    /**
     * Set through ForwardOnlyViewPager.setScrollingDisabled; it blocks drag and fling compression
     * but not taps.
     */
    private boolean mToolbarLocked;
    
    public InterceptingRelativeLayout(Context context) {
        super(context);
        
        initialize();
    }

    public InterceptingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initialize();
    }

    public InterceptingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initialize();
    }

    private void initialize() {
        mGestureDetector = new GestureDetector(getContext(), this);
        mToolbarButtonsHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_buttons_height);
        
        // The toolbar is looked up on the first pre-draw, so the parent must be a
        // SlidingUpPanelLayout. mToolbar stays null until that point, yet the touch handlers
        // dereference it without a check.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw() {
                // Removing the listener on its first call makes the lookup run only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                
                mToolbar = (FlowToolbar) ((SlidingUpPanelLayout) getParent()).findViewById(R.id.toolbar);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs first, so on ACTION_UP onFling has already set mIsFlinging before the release check
        // below.
        mGestureDetector.onTouchEvent(ev);
        
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only a partial compression is auto-completed here, because a fling has already
            // handed completion to flingAutoCompleteCompression.
            if (!mIsFlinging && mToolbar.getCompression() != 0.0f && mToolbar.getCompression() != 1.0f) {
                mToolbar.autoCompleteCompression();
            }
        }
        
        // While the toolbar is not compressed the layout never intercepts, so the children receive
        // every event.
        if (mToolbar.isCompressed()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!mIsFlinging && mToolbar.getCompression() != 0.0f && mToolbar.getCompression() != 1.0f) {
                mToolbar.autoCompleteCompression();
            }
        }
        
        if (mToolbar.isCompressed()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return result;
        }
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        mIsFlinging = false;
        // Sets the baseline for onScroll, which measures the whole drag from the down point rather
        // than step by step.
        mLastToolbarCompression = mToolbar.getCompression();
        
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps act only while the toolbar is uncompressed: they hide it if the panel is collapsed,
        // and otherwise collapse the panel.
        if (!mToolbar.isCompressed()) {
            if (!((SlidingUpPanelLayout) getParent()).isPanelExpanded()) {
                mToolbar.hide(true);
            } else {
                ((SlidingUpPanelLayout) getParent()).collapsePanel();
            }
        }
        
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!((SlidingUpPanelLayout) getParent()).isPanelExpanded() && !mToolbarLocked) {
            // Positive means the finger moved up, and one toolbar button height of travel changes
            // compression by a full 1.0. For example, with a 100 px height and a 0.2 baseline, a
            // 50 px upward drag gives 0.7, while a 40 px downward drag gives -0.2, which is
            // clamped to 0.
            float sumDistanceY = e1.getY() - e2.getY();
            
            float printedCompression;
            
            if (sumDistanceY < 0) {
                printedCompression = Math.max(mLastToolbarCompression + (sumDistanceY / mToolbarButtonsHeight), 0.0f);
            } else {
                printedCompression = Math.min(mLastToolbarCompression + (sumDistanceY / mToolbarButtonsHeight), 1.0f);
            }
            
            mToolbar.setCompression(printedCompression);
        }
        
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!((SlidingUpPanelLayout) getParent()).isPanelExpanded() && !mToolbarLocked) {
            mIsFlinging = true;
            // The velocity is truncated to an int. mIsFlinging stops the release check from
            // auto-completing on top of this fling.
            mToolbar.flingAutoCompleteCompression((int)velocityY);
        } else {
            return true;
        }
        
        return false;
    }

    public void setToolbarLocked(boolean toolbarLocked) {
        this.mToolbarLocked = toolbarLocked;
    }

}
