package com.evnedor.android.flow.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Frame of the search dialog that tells whether the soft keyboard is up, and calls its listener
 * once, on the first layout after the keyboard has gone.
 */
public class SearchFrameLayout extends FrameLayout {

    public interface SearchFrameListener {
        void onKeyboardHidden();
    }

    /** Screen height the keyboard must cover before it counts as shown. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private SearchFrameListener mListener;
    private boolean mKeyboardHidden = true;
    private final Rect mVisibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            boolean hidden = isKeyboardHidden();
            // Only a change from shown to hidden counts. Layouts with the keyboard still hidden do
            // nothing.
            boolean justHidden = hidden && !mKeyboardHidden;
            mKeyboardHidden = hidden;
            if (justHidden && mListener != null) {
                SearchFrameListener listener = mListener;
                // The listener is cleared before the call, so it fires once. A listener set again
                // from inside the callback is kept.
                mListener = null;
                listener.onKeyboardHidden();
            }
        }
    };

    public SearchFrameLayout(Context context) {
        super(context);
    }

    public SearchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keyboard counts as up when it covers the bottom of the screen below the window. */
    public boolean isKeyboardHidden() {
        getWindowVisibleDisplayFrame(mVisibleFrame);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2 the gap below the visible frame must reach 200 px before the
        // keyboard counts as shown.
        return screenHeight - mVisibleFrame.bottom < KEYBOARD_MIN_HEIGHT_DP * density;
    }

    /** The listener is called once, when the keyboard next goes away. */
    public void setListener(SearchFrameListener listener) {
        mListener = listener;
        // The state is taken now, so a keyboard that is already hidden does not fire. It must show
        // and hide again first.
        mKeyboardHidden = isKeyboardHidden();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state is read again on attach, as it may have changed while the view was detached.
        mKeyboardHidden = isKeyboardHidden();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        // This removal is the older name of the call. Without it, the listener would keep running
        // on the tree after detach.
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }
}
