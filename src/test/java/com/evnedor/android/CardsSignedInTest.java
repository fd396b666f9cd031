package com.evnedor.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evnedor.android.account.LoginDialog;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cards the data source adds for a signed-in user: the invite card after a lap, the
 * review offer, and the timer of the trial's last day after a lap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRevealAnimator.class)
public class CardsSignedInTest {

    @Test
    public void aSignedInUserIsAskedToInviteToRateAndToSubscribeBeforeTheTrialEnds() throws Exception {
        // The account is first registered on the local server inside signedInFirstLaunch.
        EvneDorActivity main = signedInFirstLaunch("ann@example.org", "secret1");
        assertTrue(SettingsManager.isLoggedIn(main));
        CardsUser.next(main);
        // Level place 0, as on day 1 of the unsigned tests.
        CardsUser.pickWords(main, 0);

        // Day 2: after the lap, the invite card; Facebook's login ends without an invite.
        CardsUser.passDays(1);
        main = CardsUser.reopen();
        while (CardsUser.card(main).getCardType() != CardType.WORD_SELECTION)
            CardsUser.next(main);
        CardsUser.pickWords(main, 1);
        EasyCard card = CardsLapTest.finishLap(main);
        // Reaching a word card means no invite card was shown, and the check below fails.
        while (card.getCardType() != CardType.INVITE && card.getCardType() != CardType.WORD)
            card = CardsUser.next(main);
        assertEquals(CardType.INVITE, card.getCardType());
        CardsUser.click(card, R.id.card_invite_friends_button);
        CardsUser.finishStarted(main, com.facebook.LoginActivity.class);
        assertFalse(SettingsManager.hasInvitedFriends(main));

        // The user has invited friends (as a successful invite records it).
        SettingsManager.setHasInvitedFriends(main);

        // Day 3: the review offer first; after the lap, the trial's timer.
        CardsUser.passDays(1);
        main = CardsUser.reopen();
        card = CardsUser.card(main);
        assertEquals(CardType.WELCOME_PLAY, card.getCardType());
        card.findViewById(R.id.card_welcome_play_store_rate).performClick();
        // The rate button opens the app's store listing by market URI.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.evnedor.android", store.getDataString());
        CardsUser.click(card, R.id.card_welcome_play_store_no_thanks);
        // "No thanks" is stored so the review offer is not shown again.
        assertTrue(SettingsManager.hasClickedDontOfferReview(main));
        while (CardsUser.card(main).getCardType() != CardType.WORD_SELECTION)
            CardsUser.next(main);
        CardsUser.pickWords(main, 2);
        card = CardsLapTest.finishLap(main);
        // Reaching a word card means no timer card was shown.
        while (card.getCardType() != CardType.EXPIRE_TIMER && card.getCardType() != CardType.WORD)
            card = CardsUser.next(main);
        assertEquals(CardType.EXPIRE_TIMER, card.getCardType());
        // the time left until the trial's last day ends, e.g. "5:07:09"
        assertTrue(AppRunner.visibleTexts(card).get(2).matches("\\d+:\\d\\d:\\d\\d"));
        AppRunner.screenshot(main, new File("target/cards-expire-timer.png"));
        CardsUser.click(card, R.id.card_expire_timer_subscribe);
        CardsUser.purchase(main, card);
        assertFalse(SubscriptionHelper.hasPurchasedSubscription(main));
    }

    /** A first launch in which the user signs in with the e-mail address of an account they have. */
    static EvneDorActivity signedInFirstLaunch(String email, String password) throws Exception {
        // The server must be running before the account can be registered on it.
        AppRunner.startServer();
        OtherApp.register(email, password);
        // The personal data consent comes first in the first launch.
        Activity screen = AppRunner.click(AppRunner.launch(), R.id.personal_data_accept);
        screen = AppRunner.click(screen, R.id.button_login);
        LoginDialog login = AccountLoginTest.emailLogin(screen);
        ((EditText) login.getDialog().findViewById(R.id.edittext_email)).setText(email);
        ((EditText) login.getDialog().findViewById(R.id.edittext_password)).setText(password);
        login.getDialog().findViewById(R.id.button_submit).performClick();
        // Waits through up to 20 settles for the sign-in to finish; the flow goes on either way.
        for (int i = 0; i < 20 && !UserInfo.isLoggedIn(screen); i++)
            AppRunner.settle();
        screen = AppRunner.click(screen, R.id.button_languages_selected);
        EvneDorActivity main = (EvneDorActivity) AppRunner.throughIntro(screen);
        // Same as CardsUser.firstLaunch: frames run only as time passes, so endless animations
        // don't keep the looper busy.
        ShadowChoreographer.setPaused(true);
        // The drawer is closed so the day's cards are on screen.
        main.getNavigationDrawer().closeDrawers();
        CardsUser.pass(1000);
        return main;
    }
}
