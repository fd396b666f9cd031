/*
 * Animates one column of cards in a loop. Each tick scrolls the column by mScrollHeight while
 * fading the top card, then moves that card to the bottom, resets its look and scrolls back to 0.
 * With tests enabled, the card that has just reached the top is graded after each move: its
 * background animates to green or red, its icon changes, and a running score moves by 7 to 15
 * points and is sent to the IntroPointsTextView in the root view. A java.util.Timer produces the
 * ticks off the UI thread and hands each one to the activity's UI thread. The scroll height and
 * both margins come from setters and should be set before scrolling starts.
 */
package com.evnedor.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evnedor.android.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CardVerticalScrollView extends ScrollView {
    
    private ObjectAnimator mBackgroundColorAnimator;
    /**
     * Running score starting at 137; only cardFailed and cardCorrect change it.
     */
    private int mCurrentPoints = 137;
    
    /**
     * Timer period in ms, twice the 600 ms scroll, so each scroll ends before the next starts.
     */
    public static final int SCROLLING_INTERVAL = 1200;
    public static final int SCROLLING_ANIMATION_DURATION = 600;
    private boolean mCardsScrollEnabled = false;
    private boolean mTestsEnabled = false;

    /**
     * mRandom decides pass or fail; rand picks the size of the point change.
     */
    private Random mRandom = new Random();
    Random rand = new Random();
    /**
     * Scroll distance per tick; while it is 0 the column does not move, but the card rotation
     * still happens.
     */
    private int mScrollHeight;
    /**
     * Top margins for ordinary cards and for the first card, reapplied after each move because
     * cards trade places.
     */
    private int mCardMargin;
    private int mFirstCardMargin;
    private Timer mTimer;

    public CardVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    public CardVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public CardVerticalScrollView(Context context) {
        super(context);
        initialize();
    }
    
    public void setCardMargin(int margin) {
        mCardMargin = margin;
    }
    
    public void setFirstCardMargin(int margin) {
        mFirstCardMargin = margin;
    }
    
    public void setScrollHeight(int height) {
        mScrollHeight = height;
    }
    
    public void setTestsEnabled(boolean testsEnabled) {
        mTestsEnabled = testsEnabled;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disable touch
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disable touch
        return false;
    }
    
    private void initialize() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    
    /**
     * The top card's alpha falls from 1 to 0 over the 600 ms scroll, 0.5 at half way; only the end
     * listener changes the layout.
     */
    private void scrollCard() {
        final LinearLayout holder = (LinearLayout) getChildAt(0);
        final View cardLayout = ((LinearLayout) getChildAt(0)).getChildAt(0);
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollY", new int[] { getScrollY() + mScrollHeight });
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float completion = animation.getAnimatedFraction();
                cardLayout.setAlpha(1 - completion);
            }
          });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Move the card to the end of the view
                holder.removeView(cardLayout);
                // Appending the card and then scrolling back to 0 shows the column one card
                // further on with no visible jump.
                holder.addView(cardLayout);
                
                // Fix margins for the first and last cards
                ((LinearLayout.LayoutParams) holder.getChildAt(0).getLayoutParams()).topMargin = mFirstCardMargin;
                ((LinearLayout.LayoutParams) cardLayout.getLayoutParams()).topMargin = mCardMargin;
                ((LinearLayout.LayoutParams) cardLayout.getLayoutParams()).bottomMargin = 0;
                
                // The card will reappear from the bottom, so it loses the fade and any offset and
                // becomes a white, unanswered card again.
                cardLayout.setAlpha(1);
                cardLayout.setTranslationY(0);
                ((GradientDrawable) cardLayout.getBackground()).setColor(Color.WHITE);
                ((ImageView) ((ViewGroup) cardLayout).getChildAt(0)).setImageResource(R.drawable.question_2x);
                
                // Scroll back
                scrollTo(0, 0);
                
                // Run tests
                if (mTestsEnabled) {
                    // Grades the card now at index 0, the one that has just moved into the top
                    // slot.
                    cardTestPassed();
                }
                
                super.onAnimationEnd(animation);
            }
        });
        anim.setDuration(SCROLLING_ANIMATION_DURATION);;
        anim.start();
    }
    
    /**
     * Example: at 137, a failed card with a draw of 10 drops the score to 127. Once it falls below
     * 80, every card passes and adds 7 to 15 until the score is 80 or more again.
     */
    private void cardTestPassed() {
        // Below 80 points every card passes; from 80 on, about half of them fail
        if (mCurrentPoints >= 80 && !mRandom.nextBoolean()) {
            cardFailed();
        } else {
            cardCorrect();
        }
        
        updatePoints();
    }
    
    /**
     * For 7 and 15, nextInt(9) gives 0 to 8, and adding 7 gives 7 to 15.
     */
    private int randInt(int min, int max) {
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    
    /**
     * Animates the top card's background from white to light red through its color property, with
     * ArgbEvaluator blending the channels, and subtracts 7 to 15 points.
     */
    private void cardFailed() {
        View cardLayout = ((LinearLayout) getChildAt(0)).getChildAt(0);
        
        // Only the latest animator is kept, and stopColorAnimation cancels that one.
        mBackgroundColorAnimator = ObjectAnimator.ofObject(cardLayout.getBackground(), "color", new ArgbEvaluator(), Color.WHITE, getResources().getColor(R.color.easy_light_red));
        mBackgroundColorAnimator.setInterpolator(new DecelerateInterpolator(2));
        mBackgroundColorAnimator.setDuration(SCROLLING_ANIMATION_DURATION);
        mBackgroundColorAnimator.start();
        
        ((ImageView) ((ViewGroup) cardLayout).getChildAt(0)).setImageResource(R.drawable.crossicon_3x);
        
        mCurrentPoints -= randInt(7, 15);
    }
    
    /**
     * Works like cardFailed, but with green, a check icon and 7 to 15 points added.
     */
    private void cardCorrect() {
        View cardLayout = ((LinearLayout) getChildAt(0)).getChildAt(0);
        
        mBackgroundColorAnimator = ObjectAnimator.ofObject(cardLayout.getBackground(), "color", new ArgbEvaluator(), Color.WHITE, getResources().getColor(R.color.easy_light_green));
        mBackgroundColorAnimator.setInterpolator(new DecelerateInterpolator(2));
        mBackgroundColorAnimator.setDuration(SCROLLING_ANIMATION_DURATION);
        mBackgroundColorAnimator.start();
        ((ImageView) ((ViewGroup) cardLayout).getChildAt(0)).setImageResource(R.drawable.checkicongreen_3x);
        
        mCurrentPoints += randInt(7, 15);
    }
    
    /**
     * Does nothing when no card has been graded yet, since no animator exists then.
     */
    public void stopColorAnimation() {
        View cardLayout = ((LinearLayout) getChildAt(0)).getChildAt(0);
        
        if (mBackgroundColorAnimator != null) {
            mBackgroundColorAnimator.cancel();
            ((GradientDrawable) cardLayout.getBackground()).setColor(Color.WHITE);
        }
    }
    
    private void updatePoints() {
        // The points view is looked up by id from the root view, so it must be in the same window
        // and be an IntroPointsTextView, or the cast or call fails.
        IntroPointsTextView pointsTextView = (IntroPointsTextView) getRootView().findViewById(R.id.points_layout_points);
        pointsTextView.animate(mCurrentPoints);
    }
    
    public void startScrollingCards() {
        // The flag starts as false, so the first call starts the timer. The flag also keeps it
        // from starting a second timer.
        if (!mCardsScrollEnabled) {
            mCardsScrollEnabled = true;
            
            mTimer = new Timer();
            // With a delay of 0 the first scroll starts at once and then every 1200 ms. run
            // executes on the Timer's thread, so the scroll goes to the UI thread, which needs the
            // context to be an Activity.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (mCardsScrollEnabled) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                scrollCard();
                            }
                        });
                    }
                }
            }, 0, SCROLLING_INTERVAL);
        }
    }
    
    /**
     * A cancelled Timer cannot be rescheduled, so startScrollingCards makes a new one each time.
     * Clearing the flag first stops a tick that fires during cancellation from posting a scroll.
     */
    public void stopScrollingCards() {
        mCardsScrollEnabled = false;
        
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
