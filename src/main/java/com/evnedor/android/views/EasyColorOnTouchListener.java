/*
 * Gives touch feedback for a view whose background must be a GradientDrawable. Pressing tints it
 * to a lighter, less saturated shade of the base color, and release, cancel or dragging out
 * restores the base color. onTouch returns true for every event, so the view's own click handling
 * never runs. A release inside the bounds recorded at press therefore calls performClick directly.
 */
package com.evnedor.android.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

public class EasyColorOnTouchListener implements View.OnTouchListener {

	private int mColorRGB;
	
	private float[] mColorHSV;
	
	private Rect mRect;
	
	public EasyColorOnTouchListener(int colorRGB){
		this.mColorRGB = colorRGB;
		
		this.mColorHSV = new float[3];
		Color.colorToHSV(colorRGB, mColorHSV);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	        	
	        	float[] mutedHSV = this.mColorHSV.clone();
	        	// Saturation is multiplied by 0.6 and value by 1.3, so S 0.5, V 0.6 becomes S 0.3,
	        	// V 0.78.
	        	mutedHSV[1] = mutedHSV[1] * 0.6f;
	        	mutedHSV[2] = mutedHSV[2] * 1.3f;
	            ((GradientDrawable)v.getBackground()).setColor(Color.HSVToColor(mutedHSV));
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	// Event coordinates are view-local, and adding getLeft and getTop converts them to
	        	// the parent coordinates that mRect uses. Moving back inside does not reapply the
	        	// pressed color.
	        	if(!mRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())){
		            ((GradientDrawable)v.getBackground()).setColor(mColorRGB);
	            }
	        	break;
	        case MotionEvent.ACTION_UP:
	            ((GradientDrawable)v.getBackground()).setColor(mColorRGB);
	            if(mRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())){
	            	v.performClick();
	            }
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            ((GradientDrawable)v.getBackground()).setColor(mColorRGB);
	            break;
	    }

	    return true;
	}

}
