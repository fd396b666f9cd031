package com.evnedor.android.flow.cardflow.cards.welcome;

import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Welcome card of study day 1, shown before the first words are picked: it tells how many words a
 * day the user learns and moves on to the word selection.
 */
public class EasyWelcomeCityCard extends EasyWelcomeCard {

    public EasyWelcomeCityCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_city;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Start seen";
    }

    @Override
    protected void prepareLayout() {
        // Called first so that the bottom subscribe button is set up as in every welcome card.
        super.prepareLayout();
        ((TextView) findViewById(R.id.card_welcome_city_text)).setText(getResources().getString(
                R.string.card_welcome_city_text, SettingsManager.getWordsPerDayAmount(getContext())));

        View start = findViewById(R.id.card_welcome_city_start);
        start.setOnTouchListener(new EasyAlphaOnTouchListener());
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to the next card in the flow.
                scrollToNext();
            }
        });
    }
}
