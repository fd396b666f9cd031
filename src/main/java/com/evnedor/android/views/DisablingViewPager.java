/*
 * Lets a support ViewPager switch off all touch handling with one flag, and keeps an
 * IllegalArgumentException thrown by the pager's own touch code from propagating by logging it and
 * sending a Crashlytics report through EasyAppStateManager. Both touch overrides read the same
 * flag. They return false when it is set or when the exception is caught, so the pager neither
 * intercepts the event nor consumes it.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evnedor.android.EasyAppStateManager;

/**
 * This view pager has an entry for turning off scrolling/swipe
 * It also catches exceptions
 */
public class DisablingViewPager extends ViewPager {

	/**
	 * Starts false in both constructors and is checked on every touch event by both overrides.
	 */
	private boolean mScrollingDisabled;
	
	public DisablingViewPager(Context context) {
		super(context);
		mScrollingDisabled = false;
	}
	
	public DisablingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollingDisabled = false;
	}
	
	public void setScrollingDisabled(boolean b){
		this.mScrollingDisabled = b;
	}
	
	public boolean isScrollingDisabled(){
		return this.mScrollingDisabled;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean b = false;
    	
    	if(!mScrollingDisabled){
	    	try{
	    		b = super.onInterceptTouchEvent(ev);
	    	}catch(IllegalArgumentException e){
				EasyAppStateManager.log(e, this.getContext());
				EasyAppStateManager.sendCrashlyticsReport(e);
	    	}
    	}
    	
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	boolean b = false;
    	
    	if(!mScrollingDisabled){
	    	try{
	    		b = super.onTouchEvent(ev);
	    	}catch(IllegalArgumentException e){
				EasyAppStateManager.log(e, this.getContext());
				EasyAppStateManager.sendCrashlyticsReport(e);
	    	}
    	}
    	
        return b;
    }
}
