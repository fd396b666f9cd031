/*
 * Adds top and bottom shadow strips to a linear layout and paints them over its children. Each of
 * the three constructors repeats the same setup: it loads the two layer drawables and insets layer
 * 0 by 8dp, at the bottom for the top strip and at the top for the bottom strip. dispatchDraw then
 * sets each strip's bounds from the canvas size and shadowHeight and draws it last.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class DropShadowLinearLayout extends LinearLayout{

    public final int shadowHeight = Assistant.getPixelsFromDp(10.0f, getContext());
    private final LayerDrawable shadowTop;
    private final LayerDrawable shadowBottom;

	/**
	 * Every constructor has to build both drawables, because they are final and dispatchDraw uses
	 * them without a null check. A change to the inset has to be made in all three.
	 */
	public DropShadowLinearLayout(Context context) {
		super(context);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	
	public DropShadowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	
	public DropShadowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the strips cover them. The top strip runs from y 0 to
        // getScrollY() + shadowHeight, so with scrollY 0 and a 30px shadowHeight it covers 0–30.
        // The bottom strip fills the last shadowHeight pixels of the canvas height.
        super.dispatchDraw(canvas);
        
        // draw top shadow
        shadowTop.setBounds(0,
                0,
                canvas.getWidth(),                     
                this.getScrollY() + shadowHeight);

        shadowTop.draw(canvas);
        
        // draw bottom shadow
        shadowBottom.setBounds(0,
        		canvas.getHeight() - shadowHeight,
                canvas.getWidth(),                     
                canvas.getHeight());

        shadowBottom.draw(canvas);
    }
}
