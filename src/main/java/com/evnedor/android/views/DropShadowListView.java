/*
 * Paints top and bottom shadow strips over a list view's rows so that they stay at the visible
 * edges while it scrolls. The three constructors load two layer drawables and inset layer 0 by
 * 7dp, at the bottom for the top strip and at the top for the bottom strip. dispatchDraw positions
 * both strips and draws them after the rows.
 */
package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class DropShadowListView extends ListView {
    /**
     * Strip height. It is computed in the field initializer, which runs after super(), so
     * getContext() is available.
     */
    public final int shadowHeight = Assistant.getPixelsFromDp(10.0f, getContext());
    private final LayerDrawable shadowTop;
    private final LayerDrawable shadowBottom;

	
	public DropShadowListView(Context context) {
		super(context);

        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(7.0f, getContext()));
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(7.0f, getContext()), 0, 0);

	}
	public DropShadowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(7.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(7.0f, getContext()), 0, 0);
	}
	
	public DropShadowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        shadowTop = (LayerDrawable) getResources().getDrawable(R.drawable.top_bar_shadow);
        shadowTop.setLayerInset(0, 0, 0, 0, Assistant.getPixelsFromDp(7.0f, getContext()));
        
        
        shadowBottom = (LayerDrawable) getResources().getDrawable(R.drawable.bottom_bar_shadow);
        shadowBottom.setLayerInset(0, 0, Assistant.getPixelsFromDp(7.0f, getContext()), 0, 0);
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Both strips are offset by getScrollY() because the canvas is in scrolled content
        // coordinates during drawing. With scrollY 200, canvas height 800 and shadowHeight 30, the
        // top strip spans 200–230 and the bottom strip spans 970–1000.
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
