package com.evnedor.android.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the view while pressed and gives back its alpha when the finger leaves its bounds, lifts or
 * the touch is cancelled; the alpha twin of EasyColorOnTouchListener.
 *
 * By default the touch is not consumed, so the view's own click handling runs as usual. With
 * consumeTouch set, every event is consumed and the click is performed here, only if the finger is
 * lifted inside the view's bounds.
 */
public class EasyAlphaOnTouchListener implements View.OnTouchListener {

	private static final float PRESSED_ALPHA_FACTOR = 0.5f;

	private final boolean mConsumeTouch;

	private float mAlpha;

	private boolean mDimmed;

	private Rect mRect;

	public EasyAlphaOnTouchListener() {
		this(false);
	}

	public EasyAlphaOnTouchListener(boolean consumeTouch) {
		this.mConsumeTouch = consumeTouch;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Bounds are in parent coordinates, so touch points below are shifted by the
				// view's left and top to match.
				mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				// The view's own alpha is kept, so release restores it rather than 1: for example,
				// 0.8 dims to 0.4 and returns to 0.8.
				mAlpha = v.getAlpha();
				v.setAlpha(mAlpha * PRESSED_ALPHA_FACTOR);
				mDimmed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Leaving the bounds gives the alpha back; moving back in does not dim again.
				if (mDimmed && !mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					restore(v);
				}
				break;
			case MotionEvent.ACTION_UP:
				restore(v);
				// The null check covers an UP whose DOWN this listener never saw.
				if (mConsumeTouch && mRect != null
						&& mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					v.performClick();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				restore(v);
				break;
		}

		// When this is false, the view's onTouchEvent also handles each event.
		return mConsumeTouch;
	}

	private void restore(View v) {
		// Restoring twice has no effect, so an UP after leaving the bounds keeps the restored
		// alpha.
		if (mDimmed) {
			v.setAlpha(mAlpha);
			mDimmed = false;
		}
	}

}
