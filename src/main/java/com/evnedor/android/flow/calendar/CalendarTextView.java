package com.evnedor.android.flow.calendar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

/**
 * Custom TextView for the Calendar activity. This custom class is used to have
 * more control over the drawing of the days in the calendar. 
 */
public class CalendarTextView extends TextView {	
	
	// Constants	
	private static int EASY_BLACK;	
	/**
	 * Static colours are loaded again by every instance in initialize, and they are shared across
	 * all cells.
	 */
	private static int EASY_DIRTY_WHITE;
	private static int EASY_WHITE;
	private static final float PROGRESS_LINE_HEIGHT_DP = 3f;
	private static final float CIRCLE_THICKNESS_DP = 1.5f;
	private static final float LINE_THICKNESS_PX = 1f;	
	
	// Fields
	private boolean mBlackMark;
	private float mDayProgress;
	private boolean mHasWords;
	private boolean mIsCurrentlySelected;
	private boolean mIsInMonth;	
	private boolean mIsToday;
	private Paint mPaint;
	private boolean mRedMark;
	private float mTextAlpha;
	
	/**
	 * Constructor
	 * @param context
	 */
	public CalendarTextView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public CalendarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CalendarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Set up fields
	 */
	private void initialize() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);		
		mTextAlpha = 0.4f;
		// -1 means no progress bar; onDraw skips it.
		mDayProgress = -1;
		EASY_WHITE = getResources().getColor(R.color.easy_white);		
		EASY_DIRTY_WHITE = getResources().getColor(R.color.easy_dirty_white);
		EASY_BLACK = getResources().getColor(R.color.easy_black);
	}	

	public void setIsInMonth(boolean isInMonth) {
		mIsInMonth = isInMonth;
		updateTextColor();
	}

	public void showRedExclamationMark(boolean show) {
		// The two marks exclude each other: turning one on turns the other off. Hiding one leaves
		// the other as it is.
		if (show) mBlackMark = false;
		mRedMark = show;
		invalidate();
	}
	
	public void showBlackExclamationMark(boolean show) {
		if (show) mRedMark = false;
		mBlackMark = show;
		invalidate();
	}
	
	
	/**
	 * Set the day progress for this day
	 * @param dayProgress
	 */
	public void setDayProgress(float dayProgress) {
		mDayProgress = dayProgress;
		invalidate();
	}

	public void setHasWords(boolean hasWords) {
		mHasWords = hasWords;
		mTextAlpha = mHasWords ? 1.0f : 0.4f;
		updateTextColor();
	}
	
	public void setIsToday(boolean isToday) {
		this.mIsToday = isToday;
		invalidate();
	}
	
	public void setCurrentlySelected(boolean isCurrentlySelected) {
		mIsCurrentlySelected = isCurrentlySelected;
		updateTextColor();
		invalidate();
	}
	
	public void updateTextColor() {
		int color;		
		if (mIsInMonth) {
			if (mHasWords) {
				color = mIsCurrentlySelected ? EASY_BLACK : EASY_DIRTY_WHITE;
				// Alpha 0.4 dims days without words, and 1.0 shows them at full strength; 0.4 *
				// 255 gives an alpha of 102.
				color = Color.argb((int)(mTextAlpha * 255), Color.red(color), Color.green(color),  Color.blue(color));
			} else {
				color = mIsCurrentlySelected ? EASY_BLACK : EASY_WHITE; 
				color = Color.argb((int)(mTextAlpha * 255), Color.red(color), Color.green(color),  Color.blue(color));
			}
		} else {
			// Days outside the month are drawn transparent, so the grid cells stay but the text is
			// hidden.
			color = Color.TRANSPARENT;
		}
		setTextColor(color);
	}	
	
	@Override
	public void onDraw(Canvas canvas) {
		// Draw the top line
		mPaint.setColor(EASY_DIRTY_WHITE);
		mPaint.setStyle(Paint.Style.FILL);		
		mPaint.setStrokeWidth(LINE_THICKNESS_PX);
		canvas.drawLine(0, 0, getWidth(), 0, mPaint);
		
		if (!mIsInMonth) {
			super.onDraw(canvas);
		} else {
			if (mBlackMark) {
				// Mark placed at 70% width and 20% height. The bitmap is decoded on every draw.
				canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.calendar_exclamationmark_black), getWidth() * 7 / 10, getHeight() / 5, mPaint);
			}
			
			if (mRedMark) {
				canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.calendar_exclamationmark_red), getWidth() * 7 / 10, getHeight() / 5, mPaint);
			}
			
			// Draw the progress
			mPaint.setColor(EASY_DIRTY_WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			if (mDayProgress != -1) {
				mPaint.setStrokeWidth(Assistant.getPixelsFromDp(PROGRESS_LINE_HEIGHT_DP, getContext()));
				// Progress is a fraction 0 to 1 of the cell width, drawn over the top line.
				canvas.drawLine(0, 0, (int)(mDayProgress * getWidth()), 0, mPaint);
			}
			
			// Draw the circle around today
			if (mIsToday) {		
				mPaint.setStrokeWidth(Assistant.getPixelsFromDp(CIRCLE_THICKNESS_DP, getContext()));
				// Radius is 40% of the height, so the circle spans 80% of it.
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() * 0.8f / 2f, mPaint);
			}
			
			// Draw the circle around the currently selected day
			if (mIsCurrentlySelected) {
				// Filled in the same colour; the selected text is switched to black in
				// updateTextColor to stay readable.
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() * 0.8f / 2f, mPaint);
			}				
			
			// Let the text be drawn by TextView
			super.onDraw(canvas);
		}		
	}
}
