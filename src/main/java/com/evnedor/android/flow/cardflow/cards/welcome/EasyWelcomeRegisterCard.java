package com.evnedor.android.flow.cardflow.cards.welcome;

import android.view.View;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

/**
 * Welcome card for users who have not signed in: its button flips it to the register card, which
 * moves the flow on once a sign-in succeeds.
 */
public class EasyWelcomeRegisterCard extends EasyWelcomeCard {

    public EasyWelcomeRegisterCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    @Override
    protected int getWelcomeLayout() {
        return R.layout.card_welcome_register;
    }

    @Override
    protected String getSeenEvent() {
        return "Card welcome Register seen";
    }

    @Override
    protected void prepareLayout() {
        super.prepareLayout();
        View register = findViewById(R.id.card_welcome_register_button);
        register.setOnTouchListener(new EasyAlphaOnTouchListener());
        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the flip.
                Analytics.event("Card welcome Register clicked", getContext());
                // The flip target is set before flipping, so flip shows the register card and not
                // whatever target was set before.
                setFlipCard(CardType.REGISTER);
                flip();
            }
        });
    }
}
