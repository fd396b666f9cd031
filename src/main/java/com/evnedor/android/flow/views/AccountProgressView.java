/*
 * Draws a horizontal progress bar. A green part spans the fraction given to setProgress, gray
 * fills the rest, and white centred text shows the percentage. The view's size is cached once by a
 * pre-draw listener and used by every later onDraw.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class AccountProgressView extends View {

	private Paint mPaint;
	/**
	 * Used as a fraction of the width. For example, 0.4 on a 200px-wide view gives green from 0 to
	 * 80px, gray from 80 to 200px, and the number 40 in the text.
	 */
	private float mProgress;
	
	private int mWidth;
	private int mHeight;
	
	private static final int TEXT_SIZE_DP = 13;
	
	public AccountProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public AccountProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AccountProgressView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize(){
		mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		/*
		 * Workaround for get size of View during onDraw() with very small
		 * delay
		 */
		final ViewTreeObserver vTreeObserver = getViewTreeObserver();
		// The listener removes itself on its first call, so width and height are read once, right
		// before the first draw. A size change after that does not update mWidth or mHeight.
		vTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				mWidth = getWidth();
				mHeight = getHeight();
				return true;
			}
		});
	}
	
	public void setProgress(float progress){
		mProgress = progress;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		mPaint.setColor(android.graphics.Color.GREEN);
		canvas.drawRect(0, 0, mProgress*mWidth, mHeight, mPaint);
		mPaint.setColor(android.graphics.Color.GRAY);
		canvas.drawRect(mProgress*mWidth, 0, mWidth, mHeight, mPaint);
		
		// The text size is converted from dp on each draw.
		mPaint.setTextSize(Assistant.getPixelsFromDp(TEXT_SIZE_DP, getContext()));
		mPaint.setColor(android.graphics.Color.WHITE);
		// To centre the text vertically, the baseline moves by half of (descent + ascent). Ascent
		// is negative, so with ascent -12 and descent 4 the baseline sits 4px below the middle.
		// The percentage is truncated by the int cast, so 0.999 shows 99.
		canvas.drawText(String.format(getResources().getString(R.string.account_authorized_profile_completeness), (int)(mProgress*100)),
				mWidth/2, mHeight/2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
