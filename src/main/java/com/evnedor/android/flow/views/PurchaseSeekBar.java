/*
 * Draws a three-stop purchase slider and turns its raw progress into one of the month, year or
 * unlimited positions defined by PurchaseView. Until the user first touches it, a wobble animation
 * around the middle plays after the first draw and repeats without end. While the user drags, each
 * progress change is reported as a position. On release the thumb animates onto the chosen
 * position and the listener gets onPositionSelected. Touching it also stops ancestor views from
 * taking over the gesture.
 */
package com.evnedor.android.flow.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.inner.Assistant;

public class PurchaseSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Wobble amplitude in dp; it is converted to pixels on the first pre-draw and then used
     * directly as a progress delta.
     */
    private static final int ANIMATION_OFFSET_USUAL = 11;
    private ObjectAnimator progressAnimator;
    /**
     * Lets ObjectAnimator drive progress through setProgress and getProgress. The casts mean any
     * target that is not a PurchaseSeekBar throws ClassCastException.
     */
    public static final Property<View, Integer> PROGRESS_ANIMATION = new Property<View, Integer>(
            Integer.class, "progressAnim") {
        @Override
        public void set(View object, Integer value) {
            ((PurchaseSeekBar)object).setProgress(value);
        }

        @Override
        public Integer get(View object) {
            return ((PurchaseSeekBar)object).getProgress();
        }
    };

    /**
     * Both callbacks get a position constant from PurchaseView, never raw progress.
     */
    public interface PurchaseSeekBarListener {
        void onProgressChanged(int position);
        void onPositionSelected(int position);
    }

    private PurchaseSeekBarListener mListener;
    
    public PurchaseSeekBar(Context context) {
        super(context);
        initialize();
    }

    public PurchaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PurchaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    public void setListener(PurchaseSeekBarListener listener) {
        mListener = listener;
    }

    private void initialize() {
        setBackgroundResource(R.drawable.slider_red_blue);
        // With no progress drawable, the track is drawn only by the background set just above.
        setProgressDrawable(null);
        setOnSeekBarChangeListener(this);
        Drawable thumb = getResources().getDrawable(R.drawable.progress_bar_toggle);
        setThumb(thumb);

        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the animator is built and started only
                // once; otherwise every pre-draw would start another one.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int offset = Assistant.getPixelsFromDp(ANIMATION_OFFSET_USUAL, getContext());
                // damped wobble around the middle position, repeated after each end
                progressAnimator = ObjectAnimator.ofInt(PurchaseSeekBar.this, PROGRESS_ANIMATION, 
                        500, 500 - offset, (int) (500 + 0.8 * offset), (int) (500 - 0.6 * offset), (int) (500 + 0.4 * offset), (int) (500 - 0.2 * offset), 500);
                progressAnimator.setDuration(600);
                progressAnimator.setStartDelay(600);
                progressAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarting from onAnimationEnd keeps the wobble looping with a 1500 ms
                        // pause. It ends only when onStartTrackingTouch removes this listener.
                        progressAnimator.setStartDelay(1500);
                        progressAnimator.start();
                    }});
                progressAnimator.start();
                return true;
            }
        });
        // Progress values and PurchaseView's position constants share one scale.
        setMax(PurchaseView.POSITION_UNLIMITED);
        // The slider starts in the middle, at the year position.
        setProgress(PurchaseView.POSITION_YEAR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // just preventing parent scrolling while interacting with this view
        if (getParent() != null) {
            // Each of the four blocks asks one more ancestor level not to intercept touches, and
            // each null check stops the chain where the hierarchy ends.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (getParent() != null && getParent().getParent() != null) {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (getParent() != null && getParent().getParent() != null
                && getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (getParent() != null && getParent().getParent() != null
                && getParent().getParent().getParent() != null
                && getParent().getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The passed value is replaced with getProgress(), so animated and user changes are
        // handled the same way.
        progress = getProgress();
        int positionForProgress = getPositionByProgress(progress);
        
        if (mListener != null) {
            // This fires for every progress change, including steps inside the same band.
            // PurchaseView filters out the repeats.
            mListener.onProgressChanged(positionForProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Analytics.event("Purchase slider interaction", getContext());
        // Listeners are removed before cancel because cancel calls onAnimationEnd, which would
        // otherwise start the wobble again.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int positionForProgress = getPositionByProgress(progress);
        // Progress and positions share one scale, so the position can be used directly as the
        // target progress. For example, a release at 300 maps to 500 and the thumb glides there in
        // 150 ms.
        animateProgress(positionForProgress);
        if (mListener != null) {
            mListener.onPositionSelected(positionForProgress);
        }
    }

    private void animateProgress(int newProgress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, PROGRESS_ANIMATION, getProgress(), newProgress);
        animator.setStartDelay(0);
        animator.setDuration(150);
        animator.start();
    }

    /**
     * Inclusive thresholds: 0–250 maps to month (0), 251–749 to year (500) and 750–1000 to
     * unlimited (1000).
     */
    private int getPositionByProgress(int progress) {
        int positionForProgress;
        if (progress <= 250) {
            positionForProgress = PurchaseView.POSITION_MONTH;
        }
        else if (progress >= 750) {
            positionForProgress = PurchaseView.POSITION_UNLIMITED;
        }
        else {
            positionForProgress = PurchaseView.POSITION_YEAR;
        }
        return positionForProgress;
    }
}
