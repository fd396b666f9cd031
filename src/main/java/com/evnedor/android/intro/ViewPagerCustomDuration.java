package com.evnedor.android.intro;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Intro pager: the next and back buttons page with a slower scroll than a swipe settles with, so
 * the page effects can be followed, and touches can be switched off while a page settles.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private static final int BUTTON_SCROLL_DURATION = 800; // ms

    private boolean mTouchEventsDisabled;
    /** Set while a button scroll starts, so the scroller uses BUTTON_SCROLL_DURATION. */
    private boolean mCustomDuration;

    /**
     * ViewPager has no setter for its scroll duration, so its scroller is swapped for this one;
     * if that is not possible, button scrolls keep the default duration.
     */
    private class DurationScroller extends Scroller {
        /**
         * This interpolator applies to every scroll, swipes included, since this scroller replaces
         * ViewPager's own.
         */
        DurationScroller(Context context) {
            super(context, new DecelerateInterpolator(2f));
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mCustomDuration ? BUTTON_SCROLL_DURATION : duration);
        }
    }

    public ViewPagerCustomDuration(Context context) {
        super(context);
        installScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /**
     * Called after super(), which is where ViewPager creates the scroller this one replaces. The
     * field is looked up by name, so a support library without it keeps the default scroller.
     */
    private void installScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new DurationScroller(getContext()));
        } catch (NoSuchFieldException e) {
            // default scroller stays
        } catch (IllegalAccessException e) {
            // default scroller stays
        }
    }

    public void scrollToNext() {
        scrollByPage(1);
    }

    public void scrollToPrev() {
        scrollByPage(-1);
    }

    /**
     * Once laid out, setCurrentItem starts the smooth scroll within the call, so the flag is set
     * just around it and a swipe never sees it. ViewPager clamps the target item, so paging past
     * the first or last page does not scroll.
     */
    private void scrollByPage(int delta) {
        mCustomDuration = true;
        setCurrentItem(getCurrentItem() + delta, true);
        mCustomDuration = false;
    }

    /**
     * Stays in effect until the caller sets it back to false.
     */
    public void setTouchEventsDisabled(boolean disabled) {
        mTouchEventsDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the pager takes the touch and drops it, so pages and their children get
        // none of it.
        return mTouchEventsDisabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true takes the event, so ViewPager never starts a drag.
        return mTouchEventsDisabled || super.onTouchEvent(ev);
    }
}
