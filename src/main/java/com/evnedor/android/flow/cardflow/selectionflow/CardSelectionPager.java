package com.evnedor.android.flow.cardflow.selectionflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evnedor.android.flow.cardflow.selectionflow.cards.EasySelectionWordCard;

/**
 * Horizontal pager of word selection cards. A picked word card flies up and fades out, and the
 * pages are then bound again, so the next card takes its place.
 */
public class CardSelectionPager extends ViewPager {

    /**
     * Wait in ms before scrollToNextWithDelay moves on one page.
     */
    private static final int SCROLL_DELAY = 600; // ms
    private static final int REMOVE_ANIMATION_DURATION = 300; // ms

    public CardSelectionPager(Context context) {
        super(context);
    }

    public CardSelectionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToNext() {
        // This is an animated scroll. ViewPager clamps the index to the last page, so on the last
        // page this does nothing.
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void scrollToNextWithDelay() {
        // getCurrentItem is read when the runnable runs, so it moves one past whichever page is
        // current by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToNext();
            }
        }, SCROLL_DELAY);
    }

    /**
     * Animates out the card whose word was just picked (the manager has already taken it off its
     * lists). Once the selection is finished the pages are left as they are.
     */
    public void removeCard(EasySelectionWordCard card, final boolean selectionFinished) {
        card.animate()
                .translationY(-card.getHeight())
                .alpha(0f)
                .setDuration(REMOVE_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // onAnimationEnd also runs when the animation is cancelled. The rebind
                        // calls getView for every page, and the picked word is already off the
                        // manager's lists. The adapter may be null if none is set.
                        if (!selectionFinished && getAdapter() != null) {
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }
}
