package com.evnedor.android;

import com.android.vending.billing.BuyStandInActivity;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cards the data source adds when a day's lap is finished (the coupon card among them
 * is CouponsTest's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRevealAnimator.class)
public class CardsLapTest {

    @Test
    public void theFirstFinishedLapShowsProfileDayEndBrainwashAndRegisterCards() throws Exception {
        EvneDorActivity main = CardsUser.firstLaunch();
        CardsUser.next(main);
        // No level is given, so the level chosen before is used.
        CardsUser.pickWords(main);

        // finishLap returns the card that follows the completed card.
        EasyCard card = finishLap(main);
        assertEquals(CardType.LINGUISTIC_PROFILE, card.getCardType());
        EasyCard dayFinished = CardsUser.next(main);
        assertEquals(CardType.DAY_FINISHED, dayFinished.getCardType());
        // The first visible text names the study day.
        assertTrue(AppRunner.visibleTexts(dayFinished).get(0).startsWith("Day 1"));
        card = dayFinished;
        // "find out why" goes on to the brainwash pages
        CardsUser.click(card, R.id.find_out_why_button);
        card = CardsUser.card(main);
        assertEquals(CardType.BRAINWASH, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).contains("Our brain keeps only what it needs"));
        // Two more brainwash pages are skipped to reach the purchase page.
        CardsUser.next(main);
        CardsUser.next(main);
        card = CardsUser.next(main);
        assertEquals(CardType.BRAINWASH, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).contains("Your trial ends in 3 days"));
        AppRunner.screenshot(main, new File("target/cards-brainwash-purchase.png"));
        card.findViewById(R.id.brainwash_purchase_button).performClick();
        CardsUser.finishStarted(main, BuyStandInActivity.class);
        assertFalse(SubscriptionHelper.hasPurchasedSubscription(main));

        // an unregistered user on study day 1 is asked to register; Facebook's login ends
        // without an account
        card = CardsUser.next(main);
        assertEquals(CardType.REGISTER, card.getCardType());
        card.findViewById(R.id.card_register_login_facebook).performClick();
        CardsUser.finishStarted(main, com.facebook.LoginActivity.class);
        assertFalse(SettingsManager.isLoggedIn(main));
        assertEquals(CardType.REGISTER, CardsUser.card(main).getCardType());
        // Once registration is declined, the flow goes on to the word cards.
        assertEquals(CardType.WORD, CardsUser.next(main).getCardType());

        // the day's end card opens tomorrow's page at its word selection
        CardsUser.click(dayFinished, R.id.pick_words_button);
        CardsUser.pass(1000);
        // The next day's page opens and becomes the current day.
        assertEquals(2, FlowManager.getCurrentDay());
        assertEquals(CardType.NEXT_DAY, CardsUser.card(main).getCardType());
    }

    /**
     * Takes the lap as a user does: marks each word card as known (its check mark), which turns
     * the word's later cards into tests, answers the tests rightly, and finishes the lap on the
     * completed card.
     */
    static EasyCard finishLap(EvneDorActivity main) {
        // The step limit ends a lap that never reaches the completed card with the error below.
        for (int step = 0; step < 150; step++) {
            DayManager day = CardsUser.today(main);
            int position = day.getCardFlowPager().getCurrentItem();
            EasyCard card = CardsUser.card(main);
            if (card.getCardType() == CardType.COMPLETED) {
                CardsUser.click(card, R.id.finish_lap);
                return CardsUser.card(main);
            }
            if (card.getCardType() == CardType.TEST) {
                CardsUser.answer((EasyWordTestCard) card, true);
                // Gives the answer's feedback and the move on time to finish.
                CardsUser.pass(2500);
            } else {
                // Only cards whose word is still at the WORD stage get the check mark; marking it
                // turns the word's later cards into tests.
                if (card instanceof EasyWordTestCard
                        && day.getDataSource().getWordForPagerCardType(((EasyWordTestCard) card).getWord()) == CardType.WORD)
                    CardsUser.click(card, R.id.checkmark_button);
                // Swipes only if the tap didn't already move the pager; otherwise a card would be
                // skipped.
                if (day.getCardFlowPager().getCurrentItem() == position)
                    CardsUser.next(main);
            }
        }
        throw new AssertionError("the lap did not end");
    }
}
