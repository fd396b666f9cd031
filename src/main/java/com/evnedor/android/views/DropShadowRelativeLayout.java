/*
 * Draws shadow strips at the top and bottom of a relative layout, over whatever its children
 * paint. Every constructor loads the same two layer drawables and insets layer 0 by 8dp, at the
 * bottom edge for the top strip and at the top edge for the bottom strip. dispatchDraw sets both
 * strips' bounds from the canvas and shadowHeight after the children are drawn.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class DropShadowRelativeLayout extends RelativeLayout{

    public final int shadowHeight = Assistant.getPixelsFromDp(10.0f, getContext());
    private final LayerDrawable shadowTop;
    private final LayerDrawable shadowBottom;

	public DropShadowRelativeLayout(Context context) {
		super(context);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	
	public DropShadowRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	
	/**
	 * All three constructors must assign both final drawables, since dispatchDraw draws them
	 * unconditionally. Keep the setup identical in each so the shadows look the same however the
	 * view is inflated.
	 */
	public DropShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(8.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(8.0f, getContext()), 0, 0);
   
	}
	

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super.dispatchDraw runs first so the strips land above the children. The top strip spans
        // y 0 to getScrollY() + shadowHeight. The bottom strip spans canvas height minus
        // shadowHeight to canvas height, so a 30px height on a 500px canvas gives 470–500.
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
