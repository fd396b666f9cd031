/*
 * Groups the day-progress circle, the points counter and the hint text from one inflated layout,
 * and starts all three together. setPoints and setMaxPoints only store values, so both must be
 * called before startAnimation for it to use them.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evnedor.android.R;

public class DayProgressView extends RelativeLayout{
	
	private int mPoints;
	private int mMaxPoints;
	
	public static final int PROGRESS_ANIMATION_DURATION = 1000;
	public static final int PROGRESS_ANIMATION_DELAY = 500;
	
	public DayProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public DayProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DayProgressView(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * With attachToRoot true the layout's children are added to this view, so findViewById in
	 * startAnimation can find them by id.
	 */
	private void initialize(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.card_completed_progress_layout, this, true);
	}
	
	public void setPoints(int points){
		mPoints = points;
	}
	
	public void setMaxPoints(int maxPoints) {
		mMaxPoints = maxPoints;
	}
	
	/**
	 * The circle gets a truncated percentage: 30 of 40 gives 75, and 2 of 3 gives 66. The counter
	 * counts up to the raw points, and the hint compares points with the maximum.
	 */
	public void startAnimation(){
		DayProgressCircle circleProgress = (DayProgressCircle)findViewById(R.id.progress_circle);
		circleProgress.animate((int)(((double)mPoints/(double)mMaxPoints) * 100));
		DayProgressPointsTextView progressPointsTextView = (DayProgressPointsTextView)findViewById(R.id.progress_textview);
		progressPointsTextView.animate(mPoints);
		DayProgressHintTextView progressHintTextView = (DayProgressHintTextView)findViewById(R.id.progress_hint_text_view);
		progressHintTextView.setPoints(mPoints, mMaxPoints);
	}
	
}
