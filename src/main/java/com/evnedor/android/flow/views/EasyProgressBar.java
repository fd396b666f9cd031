/*
 * Draws a horizontal progress strip: green squares on the left for completed rounds, then a line
 * whose green, blue and red segments are sized by the completed, prepared and failed counts over
 * the total, a white substrate from the mProgress fraction to the line's right end, and white
 * squares on the right for the remaining rounds. Each count and mProgress is exposed as a Property
 * so ObjectAnimator can tween it, and all geometry is computed in onDraw from the stored fields. A
 * coefficient set through compress morphs the strip: its first half moves the top edge up to zero
 * and the bottom edge up by the top margin, and its second half scales the bottom edge down to 40
 * percent, removes the left margin and narrows the gaps between squares. Width and height are
 * cached by a one-time pre-draw listener and recomputed in onDraw only while either is not
 * positive.
 */
package com.evnedor.android.flow.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class EasyProgressBar extends View {

	private static final boolean DEBUG = false;

	/**
	 * Lets ObjectAnimator tween mProgress; set calls setProgress with animate false, so each
	 * animation frame assigns the value and invalidates instead of starting another animator.
	 */
	public static final Property<View, Float> PROGRESS = new Property<View, Float>(Float.class, "progress") {

		@Override
		public void set(View object, Float value) {
			((EasyProgressBar) object).setProgress(value, false);
		}

		@Override
		public Float get(View object) {
			return ((EasyProgressBar) object).getProgress();
		}

	};

	/**
	 * The Float argument unboxes to float, so the private float overload is chosen and fractional
	 * values between whole counts reach onDraw, letting the green segment grow smoothly.
	 */
	public static final Property<View, Float> GREEN = new Property<View, Float>(Float.class, "green") {

		@Override
		public void set(View object, Float value) {
			((EasyProgressBar) object).setCompletedWordsCount(value);
		}

		@Override
		public Float get(View object) {
			return ((EasyProgressBar) object).mCompletedWordsCount;
		}

	};

	/**
	 * Same pattern for mPreparedWordsCount, which sizes the blue segment.
	 */
	public static final Property<View, Float> BLUE = new Property<View, Float>(Float.class, "blue") {

		@Override
		public void set(View object, Float value) {
			((EasyProgressBar) object).setPreparedWordsCount(value);
		}

		@Override
		public Float get(View object) {
			return ((EasyProgressBar) object).mPreparedWordsCount;
		}

	};

	/**
	 * Same pattern for mFailedWordsCount, which sizes the red segment.
	 */
	public static final Property<View, Float> RED = new Property<View, Float>(Float.class, "red") {

		@Override
		public void set(View object, Float value) {
			((EasyProgressBar) object).setFailedWordsCount(value);
		}

		@Override
		public Float get(View object) {
			return ((EasyProgressBar) object).mFailedWordsCount;
		}

	};

	private static final int CORNERS_RADIUS_DP = 3;

	private static final int STROKE_WIDTH_DP = 10;

	/**
	 * These static sizes and the static colors below are reassigned by initialize in each
	 * constructed instance, so all instances share the values read last.
	 */
	private static int TOP_MARGIN_PX;
	private static int LEFT_MARGIN_PX;

	private static int PROGRESS_BAR_HEIGHT_PX;

	private static final int SQUARES_QUANTITY = 3;

	private static final int SPACE_BETWEEN_SQUARES_DP = 11;

	/**
	 * Lower bound for the gap between squares: the gap is the larger of this and the normal
	 * spacing scaled by the left-side factor, which reaches 0 at full compression.
	 */
	private static final float COMPRESSED_SPACE_BETWEEN_SQUARES_DP = 3;

	private int compressedSpaceBetweenSquares;

	private static int EASY_WHITE;
	private static int EASY_GREEN;
	private static int EASY_BLUE;
	private static int EASY_RED;

	private Paint mPaint;

	/**
	 * Fraction of the line, from 0 to 1, that lies left of where the white substrate starts; at 0
	 * the white covers the whole line, at 1 it has zero width.
	 */
	private float mProgress;

	/**
	 * Only cached object for RectF.
	 */
	private RectF mRect;

	/**
	 * Drawable height with the top margin already subtracted; with mWidth it is filled in by the
	 * pre-draw listener or, failing that, by onDraw.
	 */
	private int mHeight;
	private int mWidth;

	/**
	 * Divisor for every segment length, so it has to be non-zero before any of the three counts
	 * below is; setting it does not redraw.
	 */
	private float mTotalWordsCount;

	private float mCompletedWordsCount;
	private float mPreparedWordsCount;
	private float mFailedWordsCount;

	/**
	 * Squares 0 to mCompletedCircles - 1 are drawn green left of the line, the rest up to
	 * getSquaresQuantity() - 1 white to its right.
	 */
	private int mCompletedCircles;

	private float mCornersRadius;

	private static final float WIDTH_COMPRESSION_COEF = 0.99f;
	/**
	 * Floor for the bottom-edge scale, so at full compression the bottom edge stops at 40 percent
	 * of its unscaled value.
	 */
	private static final float MINIMAL_HEIGHT_COEFFICIENT = 0.4f;

	/**
	 * Length of the line at zero compression: the width minus both margins and, per square, its
	 * width plus one gap; e.g. width 1000, margin 20 and 3 squares of 30 with gaps of 30 give 1000
	 * - 40 - 180 = 780.
	 */
	private int lineWidth;
	private int lMargin;
	private int tMargin;
	private int spaceBetweenSq;

	private static int SQUARE_WIDTH_PX = 0;
	private static int SQUARE_WIDTH_DP = 11;

	/**
	 * Expected in 0..1; the helper factors move the top edge over 0..0.5 and change the height
	 * scale and horizontal spacing over 0.5..1.
	 */
	private float mCompressionCoef;
	// For reusable purposes.
	private float mInvertedCompressionCoef;

	private Context mContext;


	public EasyProgressBar(Context context) {
		super(context);
		initialize(context);
	}

	public EasyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EasyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Protected so a subclass can change how many squares are laid out; all layout math reads the
	 * count through this method.
	 */
	protected int getSquaresQuantity() {
		return SQUARES_QUANTITY;
	}

	/**
	 * Shared by all three constructors; converts the dp constants to pixels, loads colors and
	 * dimensions, and sets a full-width, top-aligned layout of the progressbar_height dimension.
	 */
	private void initialize(Context context) {
		mContext = context;

		mCompressionCoef = 0.0f;
		mInvertedCompressionCoef = 1.0f;
		mCornersRadius = Assistant.getPixelsFromDp(CORNERS_RADIUS_DP, mContext);

		TOP_MARGIN_PX = getResources().getDimensionPixelSize(R.dimen.progressbar_margin_top);
		LEFT_MARGIN_PX = getResources().getDimensionPixelSize(R.dimen.progressbar_margin_left);

		mRect = new RectF();

		EASY_WHITE = getResources().getColor(R.color.easy_white);
		EASY_GREEN = getResources().getColor(R.color.easy_green);
		EASY_BLUE = getResources().getColor(R.color.easy_blue);
		EASY_RED = getResources().getColor(R.color.easy_red);
		SQUARE_WIDTH_PX = Assistant.getPixelsFromDp(SQUARE_WIDTH_DP, mContext);
		lMargin = LEFT_MARGIN_PX;
		tMargin = TOP_MARGIN_PX;

		spaceBetweenSq = Assistant.getPixelsFromDp(SPACE_BETWEEN_SQUARES_DP, mContext);
		compressedSpaceBetweenSquares = Assistant.getPixelsFromDp(COMPRESSED_SPACE_BETWEEN_SQUARES_DP, mContext);
		mPaint = new Paint();
		mPaint.setStrokeWidth(Assistant.getPixelsFromDp(STROKE_WIDTH_DP, mContext));

		PROGRESS_BAR_HEIGHT_PX = getResources().getDimensionPixelSize(R.dimen.progressbar_height);

		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				PROGRESS_BAR_HEIGHT_PX, Gravity.TOP));

		// Width and height are zero until layout, so they are read just before the first draw; the
		// listener removes itself so this runs once, and returning true lets that draw go ahead.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				mHeight = getHeight() - TOP_MARGIN_PX;
				mWidth = getWidth();
				lineWidth = mWidth - (2 * lMargin)
						- getSquaresQuantity()
								* (SQUARE_WIDTH_PX + spaceBetweenSq);
				return true;
			}
		});
	}

	/**
	 * Each completed circle moves the line's left end right by one square and one gap.
	 */
	public void setNumberOfCompletedCircles(int completedCircles) {
		mCompletedCircles = completedCircles;
		invalidate();
	}

	/**
	 * 0 gives the full-size strip and 1 the fully compressed one; corner radii also scale by 1 -
	 * coefficient, so corners are square at 1.
	 */
	public void compress(float coefficient) {
		mCompressionCoef = coefficient;

		mInvertedCompressionCoef = 1 - mCompressionCoef;

		invalidate();
	}

	/**
	 * Only stores the divisor; with no invalidate, the new total shows on the next redraw caused
	 * by another setter.
	 */
	public void setTotalWordsCount(int totalWordsCount) {
		mTotalWordsCount = totalWordsCount;
	}

	/**
	 * Moves one word from prepared to completed: green grows by one while blue shrinks by one,
	 * each starting from its current, possibly mid-animation, value.
	 */
	public void testCompleted() {
		ObjectAnimator animGreen = ObjectAnimator.ofFloat(this, GREEN,
				mCompletedWordsCount,
				mCompletedWordsCount + 1);
		ObjectAnimator animBlue = ObjectAnimator.ofFloat(this, BLUE,
				mPreparedWordsCount,
				mPreparedWordsCount - 1);

		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animGreen).with(animBlue);
		animSet.start();
	}

	/**
	 * Moves one word from prepared to failed, animating red up and blue down together.
	 */
	public void testFailed() {
		ObjectAnimator animRed = ObjectAnimator.ofFloat(this, RED,
				mFailedWordsCount,
				mFailedWordsCount + 1);
		ObjectAnimator animBlue = ObjectAnimator.ofFloat(this, BLUE,
				mPreparedWordsCount,
				mPreparedWordsCount - 1);

		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animRed).with(animBlue);
		animSet.start();
	}

	/**
	 * Adds one prepared word; with fromFailed the word is taken from the red segment, so red
	 * shrinks while blue grows, otherwise only blue animates.
	 */
	public void testChecked(boolean fromFailed) {
		ObjectAnimator animBlue = ObjectAnimator.ofFloat(this, BLUE,
				mPreparedWordsCount,
				mPreparedWordsCount + 1);

		if (fromFailed) {
			ObjectAnimator animRed = ObjectAnimator.ofFloat(this, RED,
					mFailedWordsCount,
					mFailedWordsCount - 1);

			AnimatorSet animSet = new AnimatorSet();
			animSet.play(animBlue).with(animRed);
			animSet.start();
		} else {
			animBlue.start();
		}
	}

	public void setCompletedWordsCount(int completedWordsCount) {
		setCompletedWordsCount((float)completedWordsCount);
	}

	private void setCompletedWordsCount(float completedWordsCount) {
		mCompletedWordsCount = completedWordsCount;
		invalidate();
	}

	private void setPreparedWordsCount(float toPrepareWordsCount) {
		mPreparedWordsCount = toPrepareWordsCount;
		invalidate();
	}

	private void setFailedWordsCount(float failedWordsCount) {
		mFailedWordsCount = failedWordsCount;
		invalidate();
	}

	/**
	 * With animation all three counts tween to 0 together; without it they are zeroed and redrawn
	 * at once. mTotalWordsCount and mProgress are left unchanged.
	 */
	public void resetWordsCount(boolean withAnimation) {

		if (withAnimation) {
			ObjectAnimator animRed = ObjectAnimator.ofFloat(this, RED,
					mFailedWordsCount,
					0);

			ObjectAnimator animBlue = ObjectAnimator.ofFloat(this, BLUE,
					mPreparedWordsCount,
					0);

			ObjectAnimator animGreen = ObjectAnimator.ofFloat(this, GREEN,
					mCompletedWordsCount,
					0);

			AnimatorSet animSet = new AnimatorSet();
			animSet.play(animRed).with(animBlue).with(animGreen);
			animSet.start();
		} else {
			mFailedWordsCount = 0;
			mCompletedWordsCount = 0;
			mPreparedWordsCount = 0;
			invalidate();
		}
	}

	/**
	 * Animated calls tween from the current mProgress over 500 ms through the PROGRESS property,
	 * whose setter lands in the else branch on each frame.
	 */
	public void setProgress(float progress, boolean animate) {

		if (animate) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, PROGRESS,
					mProgress,
					progress);
			animator.setDuration(500);
			animator.start();
		} else {
			mProgress = progress;
			invalidate();
		}
	}

	public Float getProgress() {
		return mProgress;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fallback for when the pre-draw listener ran before the view had a size; same formulas as
		// there.
		if (mWidth <= 0 || mHeight <= 0) {

			mHeight = getHeight() - TOP_MARGIN_PX;
			mWidth = getWidth();
			lineWidth = mWidth - (2 * lMargin)
					- getSquaresQuantity()
							* (SQUARE_WIDTH_PX + spaceBetweenSq);
		}

		// Left end of the line: scaled left margin plus one gap and one square per completed
		// circle. At zero compression with margin 20, square 30, gap 30 and 1 completed circle: 20
		// + 30 + 30 = 80.
		int widthWithoutProgress = (int) ((lMargin) * getHI(mInvertedCompressionCoef,
				true)
				+ Math.max(compressedSpaceBetweenSquares, getHI(mInvertedCompressionCoef, true) * spaceBetweenSq) * mCompletedCircles
				+ SQUARE_WIDTH_PX * mCompletedCircles);
		// Left margin grown by the right-side factor, plus the same gaps and squares as the left
		// end; adding lineWidth below gives the line's right end.
		float squareWithProgress = (1 + getHI(mCompressionCoef, false)) * lMargin
				+ Math.max(compressedSpaceBetweenSquares, (getHI(mInvertedCompressionCoef, true) * spaceBetweenSq))
				* mCompletedCircles
				+ SQUARE_WIDTH_PX * mCompletedCircles;

		float horizontalIndent = getHI(mCompressionCoef, false);
		// Multiplier for the extra gaps added at the right end; the guard keeps a zero square
		// count from giving -1.
		final int inverted = getSquaresQuantity() == 0 ? 0 : getSquaresQuantity() - 1;
		// Right end of the line, pushed right by up to (squares - 1) full gaps in the second half
		// of compression. Continuing the example with lineWidth 780: 20 + 60 + 780 = 860, leaving
		// two squares with their gaps up to 1000 - 20.
		int squareWithoutProgressRight =
				(int) (inverted * horizontalIndent * spaceBetweenSq + squareWithProgress + lineWidth);

		// Order matters: the colored segments are painted over the white substrate, and all shapes
		// share mRect and mPaint, so each draw step sets its color first.
		drawCompletedCircles(canvas);

		drawWhiteSubstrate(canvas, widthWithoutProgress, squareWithoutProgressRight);

		float lineproductLeft = drawGreenPart(canvas, widthWithoutProgress, squareWithoutProgressRight);

		float lineproductToPrepareLeft = drawBluePart(canvas, widthWithoutProgress, squareWithoutProgressRight, lineproductLeft);

		drawRedPart(canvas, widthWithoutProgress, squareWithoutProgressRight, lineproductToPrepareLeft);

		drawIncompletedCircles(canvas);
	}

	/**
	 * Each white square starts one gap right of the previous shape, so the first sits one gap
	 * after the line's right end and, uncompressed, the last ends at width minus margin.
	 */
	private void drawIncompletedCircles(Canvas canvas) {
		mPaint.setColor(EASY_WHITE);

		for (int i = mCompletedCircles; i < getSquaresQuantity(); i++) {
			mRect.set(lineWidth
					+ ((1 + getHI(mCompressionCoef, false)) * lMargin)
					+ getHI(mCompressionCoef, false)
							* (getSquaresQuantity() - 1) * spaceBetweenSq
					+ Math.max(compressedSpaceBetweenSquares, getHI(mInvertedCompressionCoef, true) * spaceBetweenSq) * (i + 1)
					+ SQUARE_WIDTH_PX * i,
					tMargin * getVTopI(mInvertedCompressionCoef, true),
					lineWidth
							+ ((1 + getHI(mCompressionCoef, false)) * lMargin)
							+ getHI(mCompressionCoef, false)
									* (getSquaresQuantity() - 1) * spaceBetweenSq
							+ Math.max(compressedSpaceBetweenSquares, getHI(mInvertedCompressionCoef, true) * spaceBetweenSq) * (i + 1)
							+ SQUARE_WIDTH_PX
							* (i + 1),
					(mHeight - tMargin
							* getVTopI(mCompressionCoef, false))
							* Math.max(getVBottomI(mInvertedCompressionCoef, true), MINIMAL_HEIGHT_COEFFICIENT));
			canvas.drawRoundRect(mRect, mCornersRadius * (1 - mCompressionCoef),
					mCornersRadius * (1 - mCompressionCoef), mPaint);
		}
	}

	/**
	 * White covers the line from the mProgress fraction to its right end; e.g. with the line at
	 * 80..860 and mProgress 0.25 it spans 275..860.
	 */
	private void drawWhiteSubstrate(Canvas canvas, int widthWithoutProgress, int squareWithoutProgressRight) {
		mPaint.setColor(EASY_WHITE);
		float leftNow = widthWithoutProgress
				+ mProgress
				* (squareWithoutProgressRight - widthWithoutProgress);
		float topNow = tMargin * getVTopI(mInvertedCompressionCoef, true);
		float rightNow = squareWithoutProgressRight;
		float bottomNow = (mHeight - tMargin
						* getVTopI(mCompressionCoef, false))
						* Math.max(getVBottomI(mInvertedCompressionCoef, true), MINIMAL_HEIGHT_COEFFICIENT);
		mRect.set(leftNow, topNow, rightNow, bottomNow);
		canvas.drawRoundRect(mRect, mCornersRadius * (1 - mCompressionCoef),
				mCornersRadius * (1 - mCompressionCoef), mPaint);
		// When white starts mid-line, a plain rect as wide as the corner radius squares off its
		// left corners so it meets the colored part flat.
		if (mProgress != 0f && mProgress != 1f) {
			canvas.drawRect(leftNow, topNow, leftNow + mCornersRadius, bottomNow, mPaint);
		}
	}

	private void drawCompletedCircles(Canvas canvas) {
		mPaint.setColor(EASY_GREEN);
		for (int i = 0; i < mCompletedCircles; i++) {
			mRect.set(
					(lMargin)
							* getHI(mInvertedCompressionCoef, true)
							+ Math.max(compressedSpaceBetweenSquares, getHI(mInvertedCompressionCoef, true) * spaceBetweenSq) * i
							+ SQUARE_WIDTH_PX
							* i,
					tMargin * getVTopI(mInvertedCompressionCoef, true),
					lMargin * getHI(mInvertedCompressionCoef, true)
							+ Math.max(compressedSpaceBetweenSquares, getHI(mInvertedCompressionCoef, true) * spaceBetweenSq) * i
							+ SQUARE_WIDTH_PX
							* (i + 1),
					(mHeight - tMargin
							* getVTopI(mCompressionCoef, false))
							* Math.max(getVBottomI(mInvertedCompressionCoef, true), MINIMAL_HEIGHT_COEFFICIENT));
			canvas.drawRoundRect(mRect, mCornersRadius * (1 - mCompressionCoef),
					mCornersRadius * (1 - mCompressionCoef), mPaint);
		}
	}

	/**
	 * Returns the green segment's right edge, or the line's left end when no word is completed,
	 * for the blue part to start from. Length is completed / total of the line length; e.g. 3 of
	 * 10 on a 780-pixel line is 234 pixels.
	 */
	private float drawGreenPart(Canvas canvas, int widthWithoutProgress, int squareWithoutProgressRight) {
		/*
		 * Green part displays the completed words of the progress.
		 */

		float fromX, toX, toY, fromY;
		float lineproductLeft;
		if (mCompletedWordsCount == 0) {
			lineproductLeft = widthWithoutProgress;
		} else {
			mPaint.setColor(EASY_GREEN);

			fromX = widthWithoutProgress;
			toX = widthWithoutProgress
					+ (mCompletedWordsCount / mTotalWordsCount)
					* (squareWithoutProgressRight - widthWithoutProgress);
			fromY = tMargin * getVTopI(mInvertedCompressionCoef, true);
			toY = (mHeight - tMargin
					* getVTopI(mCompressionCoef, false))
					* Math.max(getVBottomI(mInvertedCompressionCoef, true), MINIMAL_HEIGHT_COEFFICIENT);
			mRect.set(fromX,
					fromY,
					toX,
					toY);
			lineproductLeft = toX;
			canvas.drawRoundRect(mRect, mCornersRadius * (1 - mCompressionCoef),
					mCornersRadius * (1 - mCompressionCoef), mPaint);
			// A partly filled line keeps green's rounded left end but squares its right end, where
			// blue or red continues.
			if (mCompletedWordsCount != 0f && mCompletedWordsCount != mTotalWordsCount) {
				canvas.drawRect(toX - mCornersRadius, fromY, toX, toY, mPaint);
			}
		}
		return lineproductLeft;
	}

	/**
	 * Returns the blue segment's right edge, or the given start when nothing is prepared, for the
	 * red part to start from.
	 */
	private float drawBluePart(Canvas canvas, int widthWithoutProgress, int squareWithoutProgressRight,
			float lineproductLeft) {
		/*
		 * X axis starts where green finished. Y remains unchanged.
		 */
		float toPrepareLeft;
		if (mPreparedWordsCount != 0) {
			mPaint.setColor(EASY_BLUE);
			float fromX = lineproductLeft;
			float toX = lineproductLeft + (mPreparedWordsCount / mTotalWordsCount)
					* (squareWithoutProgressRight - widthWithoutProgress);
			float fromY = tMargin * getVTopI(mInvertedCompressionCoef, true);
			float toY = (mHeight - tMargin
					* getVTopI(mCompressionCoef, false))
					* Math.max(getVBottomI(mInvertedCompressionCoef, true),
							MINIMAL_HEIGHT_COEFFICIENT);

			// Green before it and more words after it: a plain rect, square at both ends.
			if (mCompletedWordsCount != 0f && mCompletedWordsCount
					+ mPreparedWordsCount
					!= mTotalWordsCount) {
				canvas.drawRect(fromX, fromY, toX,
						toY, mPaint);
			} else {
				mRect.set(fromX, fromY, toX,
						toY);
				canvas.drawRoundRect(mRect,
						mCornersRadius * (1 - mCompressionCoef),
						mCornersRadius * (1 - mCompressionCoef), mPaint);
				// Blue first but not last squares its right end; blue last after green squares its
				// left end; blue alone filling the total stays fully rounded.
				if (mCompletedWordsCount == 0f && mCompletedWordsCount
						+ mPreparedWordsCount
						!= mTotalWordsCount) {
					canvas.drawRect(toX - mCornersRadius, fromY, toX, toY,
							mPaint);
				} else if (mCompletedWordsCount != 0f && mCompletedWordsCount
						+ mPreparedWordsCount
						== mTotalWordsCount) {
					canvas.drawRect(fromX, fromY, fromX + mCornersRadius, toY, mPaint);
				}
			}
			toPrepareLeft = toX;
		} else {
			toPrepareLeft = lineproductLeft;
		}
		return toPrepareLeft;
	}

	/**
	 * Same end-shaping scheme as drawBluePart, with green and blue together as the part before
	 * red; nothing is drawn after red, so its right edge is not returned.
	 */
	private void drawRedPart(Canvas canvas, int widthWithoutProgress, int squareWithoutProgressRight,
			float lineproductToPrepareLeft) {
		// Drawing failed rect, with left coordinate = toPrepareLeft.
		if (mFailedWordsCount != 0) {
			mPaint.setColor(EASY_RED);
			float fromX = lineproductToPrepareLeft;
			float toX = lineproductToPrepareLeft + (mFailedWordsCount / mTotalWordsCount)
					* (squareWithoutProgressRight - widthWithoutProgress);
			float fromY = tMargin * getVTopI(mInvertedCompressionCoef, true);
			float toY = (mHeight - tMargin
					* getVTopI(mCompressionCoef, false))
					* Math.max(getVBottomI(mInvertedCompressionCoef, true),
							MINIMAL_HEIGHT_COEFFICIENT);

			// Something before red and something after it: a plain rect, square at both ends.
			if (mCompletedWordsCount + mPreparedWordsCount != 0f && mCompletedWordsCount + mPreparedWordsCount + mFailedWordsCount
					!= mTotalWordsCount) {
				canvas.drawRect(fromX, fromY, toX,
						toY, mPaint);
			} else {
				mRect.set(fromX, fromY, toX,
						toY);
				canvas.drawRoundRect(mRect,
						mCornersRadius * (1 - mCompressionCoef),
						mCornersRadius * (1 - mCompressionCoef), mPaint);
				// Red first but not last squares its right end; red last after other segments
				// squares its left end; red alone filling the total stays fully rounded.
				if (mCompletedWordsCount + mPreparedWordsCount == 0f && mCompletedWordsCount + mPreparedWordsCount + mFailedWordsCount
						!= mTotalWordsCount) {
					canvas.drawRect(toX - mCornersRadius, fromY, toX, toY,
							mPaint);
				} else if (mCompletedWordsCount + mPreparedWordsCount != 0f && mCompletedWordsCount + mPreparedWordsCount + mFailedWordsCount
						== mTotalWordsCount) {
					canvas.drawRect(fromX, fromY, fromX + mCornersRadius, toY, mPaint);
				}
			}
		}
	}

	/**
	 * With isVTop the input is complemented first. Called with the inverted coefficient and true
	 * it gives 1 - 2c below c = 0.5 and 0 after, e.g. c = 0.25 gives 0.5; with c and false it
	 * gives 2c up to 0.5, then 1.
	 */
	private float getVTopI(float compCoef, boolean isVTop) {
		float topI = 1;

		if (isVTop) {
			compCoef = 1 - compCoef;
		}

		if (compCoef < 0.5f) {
			topI = isVTop ? (1 - 2
							* compCoef) : 2
											* compCoef;
		} else {
			topI = isVTop ? 0 : topI;
		}

		return topI;
	}

	/**
	 * With the inverted coefficient and true it stays 1 until c = 0.5, then falls as 2 - 2c, e.g.
	 * c = 0.75 gives 0.5; callers clamp it at MINIMAL_HEIGHT_COEFFICIENT.
	 */
	private float getVBottomI(float compCoef, boolean isVTop) {
		float bottomI = 1;

		if (isVTop) {
			compCoef = 1 - compCoef;
		}

		if (compCoef >= 0.5f) {
			bottomI = isVTop ? (1 - 2 * (compCoef - 0.5f)) : (2 * (compCoef - 0.5f));
		} else {
			bottomI = isVTop ? bottomI : 0;
		}

		return bottomI;
	}

	/**
	 * With the inverted coefficient and true it is 1 until c = 0.5, then 2 - 2c, scaling the left
	 * margin and gaps down; with c and false it is 0 until 0.5, then 2c - 1, e.g. c = 0.75 gives
	 * 0.5.
	 */
	private float getHI(float compCoef, boolean isLeft) {
		float rightI = 1;

		if (isLeft) {
			compCoef = 1 - compCoef;
		}

		if (compCoef >= 0.5f) {
			rightI = isLeft ? (1 - 2 * (compCoef - 0.5f)) : 2 * (compCoef - 0.5f);
		} else {
			rightI = isLeft ? rightI : 0;
		}

		return rightI;
	}
}
