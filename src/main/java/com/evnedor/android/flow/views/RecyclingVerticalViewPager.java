/*
 * A vertical pager whose setCurrentItem overloads clear the inherited mPopulatePending flag before
 * calling setCurrentItemInternal. The setCurrentActualItem variants call it without touching the
 * flag.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.support.v4.view.VerticalViewPager;
import android.util.AttributeSet;

public class RecyclingVerticalViewPager extends VerticalViewPager {

    public RecyclingVerticalViewPager(Context context) {
        super(context);
    }

    public RecyclingVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Uses smooth scrolling only after the first layout has run.
        mPopulatePending = false;
        setCurrentItemInternal(item, !mFirstLayout, false);
    }
    
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        mPopulatePending = false;
        setCurrentItemInternal(item, smoothScroll, false);
    }
    
    /**
     * Like setCurrentItem, but any pending populate is left as it is.
     */
    public void setCurrentActualItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }
    
    public void setCurrentActualItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }
    
    private int getOffsetAmount() {
        return 0;
    }

    /**
     * Passes always through to setCurrentItemInternal after clearing the pending flag.
     */
    public void setCurrentItem(int item, boolean smoothScroll, boolean always) {
        mPopulatePending = false;
        setCurrentItemInternal(item, smoothScroll, always);
    }
}
