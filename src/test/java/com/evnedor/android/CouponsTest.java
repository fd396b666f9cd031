package com.evnedor.android;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCouponCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Coupons, offered where the partners are (a Russian-speaking device). The server's list
 * is stored, a lap's points unlock the coupon, whose card then takes the user's details and
 * activates it on the server and in the database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru")
public class CouponsTest {

    @Test
    public void listUnlockByPointsAndActivate() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // With the choreographer paused, frames come only from frames() idling the main looper, so
        // animations advance only as far as the test lets them.
        ShadowChoreographer.setPaused(true);
        SubscriptionTest.studyToday(main);
        // The next start asks the server for coupons: the first one a study day 1 user gets.
        main = (EvneDorActivity) AppRunner.launch();
        frames(300);
        // Up to 100 settles for the list to arrive; if it never does, the size check below fails
        // instead of the test hanging.
        for (int i = 0; i < 100 && EvneDorApplication.getCacheLayer().getCoupons().isEmpty(); i++)
            AppRunner.settle();
        ArrayList<Coupon> coupons = EvneDorApplication.getCacheLayer().getCoupons();
        assertEquals(1, coupons.size());
        Coupon coupon = coupons.get(0);
        assertEquals("Corner Bookshop", coupon.vendor);
        assertEquals(100, coupon.getNeededPoints(main));
        assertTrue(Coupon.getJustUnlockedCoupons(main).isEmpty());

        // A lap scored 120 points and its end card's finish button: the coupon card follows.
        DayManager today = main.getFlowFragment(false).getFlowManager().getDayManagerForDay(FlowManager.getCurrentDay());
        // 120 is above the 100 points the coupon needs, so finishing the lap unlocks it.
        today.getLap().changePoints(120);
        today.finishLap();
        frames(500);
        // -1 stands for no coupon card found; the loop stops at the first one.
        int position = -1;
        for (int i = 0; i < today.getDataSource().getCardsCount() && position < 0; i++)
            if (today.getDataSource().getCardParamsForPosition(i).getType() == EasyCard.CardType.COUPON)
                position = i;
        assertTrue(position >= 0);
        today.getCardFlowPager().setCurrentItem(position);
        frames(3000);
        EasyCouponCard card = (EasyCouponCard) today.getCardAtPosition(position);
        AppRunner.screenshot(main, new File("target/coupon-unlocked.png"));
        assertTrue(EvneDorApplication.getCacheLayer().getCoupons().get(0).unlockedTime != 0);
        // Once the coupon is unlocked, the blurred cover is fully transparent.
        assertEquals(0f, card.findViewById(R.id.blurred_content).getAlpha(), 0f);
        assertEquals("Get it", text(card, R.id.coupon_activate_button));
        assertTrue(card.findViewById(R.id.coupon_activate_button).hasOnClickListeners());

        // Activate: the form asks for the fields the coupon names.
        card.findViewById(R.id.coupon_activate_button).performClick();
        frames(1000);
        ((EditText) main.findViewById(R.id.person_email)).setText("reader@example.com");
        ((EditText) main.findViewById(R.id.person_name)).setText("Anna");
        main.findViewById(R.id.coupon_send_button).performClick();
        // Polls up to 100 times with 100 ms of frames each, about 10 s of looper time, for the
        // activation to be stored.
        for (int i = 0; i < 100 && EvneDorApplication.getCacheLayer().getCoupons().get(0).activated == 0; i++)
            frames(100);
        assertEquals(1, EvneDorApplication.getCacheLayer().getCoupons().get(0).activated);
        frames(1000);
        AppRunner.screenshot(main, new File("target/coupon-activated.png"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.blurred_activated_content).getVisibility());
        assertEquals("Corner Bookshop: 15% off any dictionary is activated", text(card, R.id.coupon_activated_text));
        assertFalse(card.findViewById(R.id.coupon_activate_button).hasOnClickListeners());
        // Its countdown stops: running out, it would lock the activated coupon.
        String timeLeft = text(card, R.id.coupon_valid_until);
        // 3 s of frames must leave the time left unchanged.
        frames(3000);
        assertEquals(timeLeft, text(card, R.id.coupon_valid_until));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the display for the given time a frame at a time (the choreographer is paused). */
    static void frames(long millis) {
        // Steps of 16 ms, one frame each, and the last step can overrun: 300 ms gives 19 steps, or
        // 304 ms.
        for (long time = 0; time < millis; time += 16)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
