/*
 * Puts top and bottom shadow strips over a vertical view pager's pages so that they stay at the
 * visible edges as the pager scrolls. Both constructors load the two layer drawables and inset
 * layer 0 by 7dp, at the bottom for the top strip and at the top for the bottom strip.
 * dispatchDraw draws them after the pages.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.VerticalViewPager;
import android.util.AttributeSet;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

/**
 * vertical view pager with drop shadows
 */
public class DropShadowVerticalViewPager extends VerticalViewPager {
    public final int shadowHeight = Assistant.getPixelsFromDp(10.0f, getContext());
    private final LayerDrawable shadowTop;
    private final LayerDrawable shadowBottom;

	
	public DropShadowVerticalViewPager(Context context) {
		super(context);

        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(7.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(7.0f, getContext()), 0, 0);
   
	}
	
	/**
	 * Same drawable setup as the one-argument constructor; the two must stay identical.
	 */
	public DropShadowVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(7.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(7.0f, getContext()), 0, 0);
   
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Both strips are shifted by getScrollY() because the canvas is in scrolled coordinates.
        // With scrollY 1000, canvas height 600 and shadowHeight 30, the strips cover 1000–1030 and
        // 1570–1600.
        super.dispatchDraw(canvas);
        
        // draw top shadow
        shadowTop.setBounds(0,
                this.getScrollY(),
                canvas.getWidth(),                     
                this.getScrollY() + shadowHeight);

        shadowTop.draw(canvas);
        
        // draw bottom shadow
        shadowBottom.setBounds(0,
        		this.getScrollY() + canvas.getHeight() - shadowHeight,
                canvas.getWidth(),                     
                this.getScrollY() + canvas.getHeight());

        shadowBottom.draw(canvas);
    }
}
