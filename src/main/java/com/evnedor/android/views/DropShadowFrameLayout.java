/*
 * Paints a shadow strip along the top and bottom edges of a frame layout, on top of its children.
 * The constructor loads two layer drawables and insets layer 0 by 8dp, from the bottom for the top
 * strip and from the top for the bottom strip. dispatchDraw then sizes each strip from
 * shadowHeight (10dp) and draws it after the children.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class DropShadowFrameLayout extends FrameLayout{

    /**
     * Instance initializers run after super() returns, so getContext() is already set here.
     */
    public final int shadowHeight = Assistant.getPixelsFromDp(10.0f, getContext());
    private final LayerDrawable shadowTop;
    private final LayerDrawable shadowBottom;

	
	public DropShadowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
	}
	

    @Override
    protected void dispatchDraw(Canvas canvas) {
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
