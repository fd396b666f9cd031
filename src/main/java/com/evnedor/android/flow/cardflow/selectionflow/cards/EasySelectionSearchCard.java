/*
 * Shows a card whose single button opens a SearchFragment dialog on top of the current activity.
 * It logs an analytics event on each tap. It does not use the default layout or background and
 * does not lock navigation, so the user can move past it freely.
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
import com.evnedor.android.flow.search.SearchFragment;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasySelectionSearchCard extends EasyCard {

    private WordSelectionManager mSelectionManager;
    public EasySelectionSearchCard(FlowManager f, DayManager dayManager, WordSelectionManager selectionManager) {
        super(f, dayManager);
        this.mSelectionManager = selectionManager;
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

    @Override
    public boolean locksNavigation() {
        return false;
    }

    /**
     * The button gets a touch listener and a click handler. Each tap builds a fresh dialog, so
     * repeated taps can stack several dialogs.
     */
    @Override
    protected void prepareLayout() {
        findViewById(R.id.open_search_button).setOnTouchListener(new EasyAlphaOnTouchListener());

        findViewById(R.id.open_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Selection subcard Search clicked", getContext());
                SearchFragment dialog = new SearchFragment();
                // The dialog is shown through the activity's platform FragmentManager with an
                // empty tag.
                dialog.show(getFlowManager().getActivity().getFragmentManager(), "");
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.card_select_search;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

}
