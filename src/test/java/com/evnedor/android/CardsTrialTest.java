package com.evnedor.android;

import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.views.LinguisticProfileDiagram;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cards the data source adds on the trial's days: the welcome cards of days 1 to 3,
 * the linguistic profile after picking, the robot offer of day 3 and the purchase card on the
 * trial's last day; their subscribe buttons start a purchase that the store cancels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTrialTest {

    @Test
    public void theTrialDaysShowTheirCardsAndTheirButtonsAct() throws Exception {
        EvneDorActivity main = CardsUser.firstLaunch();

        // Day 1: the welcome card; subscribing is cancelled by the store; then today's words.
        EasyCard card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_CITY, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).contains("Welcome!"));
        CardsUser.click(card, R.id.card_welcome_subscribe);
        CardsUser.purchase(main, card);
        assertFalse(SubscriptionHelper.hasPurchasedSubscription(main));
        CardsUser.next(main);
        card = CardsUser.pickWords(main);
        assertEquals(CardType.LINGUISTIC_PROFILE, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).get(0).startsWith("Your linguistic profile is"));
        float firstRating = ((LinguisticProfileDiagram) card.findViewById(R.id.diagram)).getRating();

        // Day 2: the trial's offer.
        CardsUser.passDays(1);
        main = CardsUser.reopen();
        card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_OFFER, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).contains("Your free trial lasts 3 days. Subscribe now to keep learning without a break."));
        CardsUser.click(card, R.id.card_welcome_offer_subscribe);
        CardsUser.purchase(main, card);
        CardsUser.next(main);
        CardsUser.pickWords(main);

        // Day 3: signing in (the Facebook login ends without an account), the robot offer after
        // picking, and the purchase card for tomorrow, the trial's last day.
        CardsUser.passDays(1);
        main = CardsUser.reopen();
        card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_REGISTER, card.getCardType());
        CardsUser.click(card, R.id.card_welcome_register_button);
        assertTrue(AppRunner.visibleTexts(card).contains("Create an account to keep your progress"));
        card.findViewById(R.id.card_register_login_facebook).performClick();
        CardsUser.finishStarted(main, com.facebook.LoginActivity.class);
        assertFalse(SettingsManager.isLoggedIn(main));
        assertEquals(CardType.WELCOME_REGISTER, CardsUser.card(main).getCardType());

        CardsUser.next(main);
        card = CardsUser.pickWords(main);
        assertEquals(CardType.LINGUISTIC_PROFILE, card.getCardType());
        // The words picked since day 1 are rarer, so the learner's rating has risen.
        assertTrue(((LinguisticProfileDiagram) card.findViewById(R.id.diagram)).getRating() > firstRating);
        card = CardsUser.next(main);
        assertEquals(CardType.INTELLECTUAL_SELECT, card.getCardType());
        CardsUser.click(card, R.id.card_intellectual_select_subscribe);
        CardsUser.purchase(main, card);
        assertEquals(CardType.WORD, CardsUser.next(main).getCardType());

        CardsUser.flow(main).setTomorrow();
        CardsUser.pass(1000);
        card = CardsUser.card(main);
        assertEquals(CardType.PURCHASE, card.getCardType());
        AppRunner.screenshot(main, new File("target/cards-tomorrow.png"));
        CardsUser.purchase(main, card);
        assertFalse(SubscriptionHelper.hasPurchasedSubscription(main));
    }
}
