package com.evnedor.android;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.BuyStandInActivity;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cards the data source adds once the trial has ended: expired, free options (share,
 * invite), picking words while expired, and the sale a few days later; the picks wait until the
 * user subscribes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsExpiredTest {

    @Test
    public void afterTheTrialTheExpiredCardsShowAndActAndThePicksWaitForASubscription() throws Exception {
        EvneDorActivity main = CardsUser.firstLaunch();
        // Three trial days, each picking the words of the next level (each level holds 40).
        for (int day = 1; day <= 3; day++) {
            // The cards before the word selection differ from day to day, so they are swiped past.
            while (CardsUser.card(main).getCardType() != CardType.WORD_SELECTION)
                CardsUser.next(main);
            // Level places 0, 1 and 2 give each trial day the next level's words.
            CardsUser.pickWords(main, day - 1);
            CardsUser.passDays(1);
            // The stored dates were moved back a day, so the new launch takes them as yesterday's.
            main = CardsUser.reopen();
        }

        // Day 4: the trial has ended.
        assertFalse(SubscriptionManager.isSubscriptionActive(main));
        EasyCard card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_EXPIRED, card.getCardType());
        CardsUser.click(card, R.id.card_welcome_expired_subscribe);
        CardsUser.purchase(main, card);
        assertFalse(SubscriptionManager.isSubscriptionActive(main));

        card = CardsUser.next(main);
        assertEquals(CardType.FREE_OPTIONS, card.getCardType());
        // Sharing (Twitter, whose server can't be reached) and inviting (Facebook's login ends
        // without an account) give no bonus days.
        CardsUser.click(card, R.id.card_free_options_share);
        assertTrue(AppRunner.visibleTexts(card).contains("Tell your friends and get 1 bonus day"));
        AppRunner.screenshot(main, new File("target/cards-share.png"));
        CardsUser.click(card, R.id.button_share_twitter);
        // Gives the share attempt time to fail, as the server can't be reached.
        CardsUser.pass(3000);
        CardsUser.click(card, R.id.back);
        CardsUser.click(card, R.id.card_free_options_invite);
        assertTrue(AppRunner.visibleTexts(card).contains("Invite 1 friend: +1 day"));
        CardsUser.click(card, R.id.card_invite_friends_button);
        CardsUser.finishStarted(main, com.facebook.LoginActivity.class);
        assertFalse(SettingsManager.hasInvitedFriends(main));
        assertFalse(SubscriptionManager.isSubscriptionActive(main));
        // A failed invite keeps the user on the free options card.
        assertEquals(CardType.FREE_OPTIONS, CardsUser.card(main).getCardType());

        // Picking today's words: they are kept for a subscription, not studied.
        card = CardsUser.next(main);
        assertEquals(CardType.EXPIRED_WORD_ADD, card.getCardType());
        CardsUser.click(card, R.id.card_expired_add_words_button);
        AppRunner.screenshot(main, new File("target/cards-expired-add.png"));
        CardsUser.click(card, R.id.card_expired_add_words_skip);
        // The ten picks are stored as expired word ids, and today gets no words.
        assertEquals(10, SettingsManager.getTodayExpiredWordIds(main).size());
        assertEquals(0, EvneDorApplication.getCacheLayer().getToday().getWordsCount());
        assertFalse(SubscriptionManager.isSubscriptionActive(main));

        // Two days later: the sale.
        CardsUser.passDays(2);
        // The sale card shows only after the two days have passed.
        main = CardsUser.reopen();
        card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_DISCOUNT, card.getCardType());
        assertTrue(AppRunner.visibleTexts(card).contains("Sale: unlimited subscription"));
        card.findViewById(R.id.card_welcome_discount_buy).performClick();
        CardsUser.finishStarted(main, BuyStandInActivity.class);
        assertFalse(SubscriptionManager.isSubscriptionActive(main));
        CardsUser.click(card, R.id.card_welcome_discount_no_thanks);
        // Declining the sale returns to the expired welcome card.
        assertEquals(CardType.WELCOME_EXPIRED, CardsUser.card(main).getCardType());

        // The user subscribes (in the store); the app finds the subscription and schedules the
        // words picked while expired for today.
        BillingServiceStandIn.recordPurchase(SubscriptionManager.SKU_SUBSCRIPTION_MONTH, "subs");
        main = CardsUser.reopen();
        assertTrue(SubscriptionManager.isSubscriptionActive(main));
        // The ten kept ids become today's words, and the kept list is emptied.
        assertEquals(10, CardsUser.today(main).getDataSource().getAllWordsForDay().size());
        assertTrue(SettingsManager.getTodayExpiredWordIds(main).isEmpty());
    }
}
