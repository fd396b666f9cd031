/*
 * Runs an endless, touch-free carousel of CardVerticalScrollView columns held in one LinearLayout,
 * and cuts what it draws to a phone-shaped mask. findMainScrollView must run first. It records the
 * phone position and column width, picks the main column and the one after it, and finds the
 * scroll offset that centers the main column under the phone. startScrollingCards then calls
 * scrollCard on a repeating delay. Each call slides one column width and cross-fades main and
 * next; when it ends, the first column moves to the end and the view scrolls back, so the scroll
 * position never grows.
 */
package com.evnedor.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evnedor.android.R;

public class CardHorizontalScrollView extends HorizontalScrollView {
    
    /**
     * Latest column slide, kept so stopCardScrollAnimation can cancel it.
     */
    private ObjectAnimator mCardScrollAnimator;
    private CardVerticalScrollView mMainScrollView;
    private CardVerticalScrollView nextToMainScrollView;
    /**
     * Index in the holder of the main column. It stays fixed while columns rotate through it, and
     * the column at this index plus one is the next column.
     */
    int mMainScrollViewChild;
    private Paint mPaint;
    private Bitmap mMask;
    private int mInitialScrollOffset;
    private int mScrollViewWidth;
    /**
     * Phone left edge in this view's coordinates; while it is 0 no mask is drawn.
     */
    float mPhoneX;
    int mPhoneWidth;
    
    /**
     * Delay in ms between slide starts; longer than the 500 ms slide, so each slide ends before
     * the next begins.
     */
    public static final int SCROLLING_INTERVAL = 800;
    public static final int SCROLLING_ANIMATION_DURATION = 500;
    private boolean mCardsScrollEnabled = true;

    public CardHorizontalScrollView(Context context) {
        super(context);
        initialize();
    }
    
    public CardHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public CardHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    public int getInitialScrollOffset() {
        return mInitialScrollOffset;
    }
    
    public CardVerticalScrollView getCurrentMainScrollView() {
        return mMainScrollView;
    }

    public CardVerticalScrollView getNextToMainScrollView() {
        return nextToMainScrollView;
    }
    
    public int getSvWidth() {
        return mScrollViewWidth;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        // Mask the drawn cards with the phone shape
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Skipped until findMainScrollView has given a non-zero phone position.
        if (mPhoneX != 0) {
            // The canvas is in scrolled content coordinates, so adding the scroll offset keeps the
            // mask fixed over the phone on screen. DST_IN keeps card pixels only where the mask is
            // opaque, and the hardware layer set in initialize limits the cut to this view's own
            // buffer.
            canvas.drawBitmap(mMask, mPhoneX + getScrollX(), getScrollY(), mPaint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disable touch
        return false;
    }
    
    /**
     * Returning false here and in onTouchEvent means drags never scroll the view; only the
     * animator and scrollTo move it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disable touch
        return false;
    }

    private void initialize() {
        mPaint = new Paint();
        
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.introphonemask_3x);
        float width = getResources().getDimensionPixelSize(R.dimen.intro_phone_width);
        // Scales the mask to the phone width and keeps its aspect ratio: a 600 by 1200 source with
        // a 300 px width gives ratio 2 and a 300 by 600 mask.
        float ratio = src.getWidth() / width;
        int newHeight = Math.round(src.getHeight() / ratio);
        mMask = Bitmap.createScaledBitmap(src, (int) width, newHeight, true);
        
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setClipChildren(false);
    }
    
    /**
     * Puts the rest state back: main at alpha 1, next dimmed to 0.6, scroll at the centering
     * offset. findMainScrollView must have run, or the column fields are null.
     */
    public void resetScrollViewState() {
        mMainScrollView.setAlpha(1f);
        nextToMainScrollView.setAlpha(0.6f);
        scrollTo(mInitialScrollOffset, 0);
    }
    
    /**
     * Walks columns of equal width svWidth from x 0. Example: phoneX 100, phoneWidth 200 and
     * svWidth 300 give phone center 200 and column centers 150, 450 and 750. Column 0 (150) lies
     * left of the phone center. Column 1 (450) is 250 away and wins, so child 1 is main, child 2
     * is next, and the offset is 250, which moves center 450 to screen x 200. If no center lies
     * right of the phone center, index 0 is used and the main column and offset keep their earlier
     * values.
     */
    public void findMainScrollView(float phoneX, int phoneWidth, int svWidth) {
        mPhoneX = phoneX;
        mPhoneWidth = phoneWidth;
        mScrollViewWidth = svWidth;
        
        LinearLayout holder = (LinearLayout) getChildAt(0);
        
        int currentX = 0;
        int nextScrollViewChild = 0;
        float finalDistance = Float.MAX_VALUE;
        float distance;
        // phoneWidth / 2 and svWidth / 2 are integer divisions, so odd widths round down.
        float mainPhoneCenter = phoneX + phoneWidth / 2;
        float scrollViewCenter;
        CardVerticalScrollView cvsv;
        for(int i = 0; i < holder.getChildCount(); i++) {
           cvsv = (CardVerticalScrollView) holder.getChildAt(i);
           
           // Get the center coordinates for the view
           scrollViewCenter = currentX + svWidth / 2; 
           
           // Only scrollviews whose center lies to the right of the phone center are
           // candidates for the main scrollview
           if (mainPhoneCenter < scrollViewCenter) {
               // Find the scrollview that is closest to the center
               distance = Math.abs(scrollViewCenter - mainPhoneCenter);
               if (finalDistance > distance) {
                   finalDistance = distance;
                   mMainScrollView = cvsv;
                   mInitialScrollOffset = (int) distance;
                   nextScrollViewChild = i;
               }
           }
           currentX += svWidth;
        }
        
        mMainScrollViewChild = nextScrollViewChild;
        // getChildAt returns null past the last child, so the main column must have one after it
        // for the alpha calls elsewhere to work.
        nextToMainScrollView = (CardVerticalScrollView) holder.getChildAt(mMainScrollViewChild + 1);
    }

    /**
     * Cross-fades main from 1 to 0.6 and next from 0.6 to 1, both 0.8 at half way, while the
     * holder's first column fades to 0.
     */
    public void scrollCard() {
        final LinearLayout holder = (LinearLayout) getChildAt(0);
        final View cardLayout = holder.getChildAt(0);
        
        // With offset 250 and width 300 the target is 550, which centers the next column under the
        // phone.
        mCardScrollAnimator = ObjectAnimator.ofInt(this, "scrollX", new int[] { getScrollX() + mScrollViewWidth });
        mCardScrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mCardScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float completition = valueAnimator.getAnimatedFraction();
                mMainScrollView.setAlpha(1 - completition * 0.4f);
                nextToMainScrollView.setAlpha(0.6f + completition * 0.4f);
            }
        });
        mCardScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Move the card to the end of the view
                holder.removeView(cardLayout);
                // Moving the first column to the end shifts every column left by one width.
                // Scrolling back to the initial offset therefore shows the same picture, and the
                // main index now points at the column that was next.
                holder.addView(cardLayout);
                
                // The moved column sits away from the main slot, so it gets the dimmed alpha
                // instead of the 0 left by the fade.
                cardLayout.setAlpha(0.6f);
                
                // The columns at the main and next positions have changed after the rotation
                mMainScrollView = (CardVerticalScrollView) holder.getChildAt(mMainScrollViewChild);
                nextToMainScrollView = (CardVerticalScrollView) holder.getChildAt(mMainScrollViewChild + 1);
                
                // Scroll back
                scrollTo(mInitialScrollOffset, 0);
                
                super.onAnimationEnd(animation);
            }
        });
        
        mCardScrollAnimator.setDuration(SCROLLING_ANIMATION_DURATION);
        mCardScrollAnimator.start();
        
        // Fade out the top card
        cardLayout.animate().alpha(0).setDuration(SCROLLING_ANIMATION_DURATION).withLayer().start();
    }
    
    /**
     * Animator.cancel also runs onAnimationEnd, so a running slide still rotates the columns
     * before the reset.
     */
    public void stopCardScrollAnimation() {
        if (mCardScrollAnimator != null) {
            mCardScrollAnimator.cancel();
        }
        
        // Reset the previously opened card scrollview
        resetScrollViewState();
    }
    
    /**
     * The first slide starts after 800 ms, and each tick reposts itself only while the flag is
     * set.
     */
    public void startScrollingCards() {
        mCardsScrollEnabled = true;
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCardsScrollEnabled) {
                    scrollCard();
                    postDelayed(this, SCROLLING_INTERVAL);
                }
            }
        }, SCROLLING_INTERVAL);
    }
    
    /**
     * The pending tick then runs once without sliding or reposting, which ends the chain; a slide
     * already running keeps going.
     */
    public void stopScrollingCards() {
        mCardsScrollEnabled = false;
    }
}
