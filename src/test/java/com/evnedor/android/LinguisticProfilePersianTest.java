package com.evnedor.android;

import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * On a phone set to Persian, which writes numbers in its own digits, the linguistic profile card
 * still builds its labels after picking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fa")
public class LinguisticProfilePersianTest {

    @Test
    public void theProfileShowsOnAPhoneWithItsOwnDigits() throws Exception {
        EvneDorActivity main = CardsUser.firstLaunch();
        CardsUser.next(main);
        assertEquals(CardType.LINGUISTIC_PROFILE, CardsUser.pickWords(main).getCardType());
    }
}
