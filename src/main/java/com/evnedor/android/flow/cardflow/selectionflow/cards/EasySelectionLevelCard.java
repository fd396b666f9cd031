/*
 * Shows a card with two buttons that lower or raise the selection complexity. Each tap logs an
 * analytics event, steps the algorithm held by WordSelectionManager, and then tells the manager
 * that the level changed. The card uses its own layout, no default background and no flip
 * listener, and it does not lock navigation.
 */
package com.evnedor.android.flow.cardflow.selectionflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.selectionflow.WordSelectionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasySelectionLevelCard extends EasyCard {

    private WordSelectionManager mSelectionManager;

    public EasySelectionLevelCard(FlowManager f, DayManager dayManager, WordSelectionManager selectionManager) {
        super(f, dayManager);
        mSelectionManager = selectionManager;
    }


    @Override
    public boolean shouldSetDefaultLayout() {
        return false;
    }

    @Override
    public void cardShown(boolean wasFlipped) {

    }

    @Override
    public boolean defaultBackgroundEnabled() {
        return false;
    }

    /**
     * The algorithm is stepped before levelChanged is called, so the manager sees the new list id
     * when it reacts. The boolean passed is always false here.
     */
    @Override
    protected void prepareLayout() {
        // Both buttons get a touch listener and a click listener. The touch listener is set
        // separately from the click handler.
        findViewById(R.id.complexity_less_button).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.complexity_more_button).setOnTouchListener(new EasyAlphaOnTouchListener());

        findViewById(R.id.complexity_less_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Selection subcard Level clicked", getContext());
                // At the minimum list id this changes nothing, yet levelChanged is still called.
                mSelectionManager.getSelectionAlgorithm().decreaseComplexity();
                mSelectionManager.levelChanged(false);
            }
        });

        findViewById(R.id.complexity_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Selection subcard Level clicked", getContext());
                mSelectionManager.getSelectionAlgorithm().increaseComplexity();
                mSelectionManager.levelChanged(false);

            }
        });

    }

    /**
     * prepareLayout looks up the complexity buttons in this layout, so their ids must exist there.
     */
    @Override
    protected int getLayout() {
        return R.layout.card_select_level;
    }

    /**
     * No work is attached to the end of a card flip.
     */
    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

}
