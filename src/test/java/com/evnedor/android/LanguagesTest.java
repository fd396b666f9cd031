package com.evnedor.android;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.evnedor.android.account.languages.LanguageListItem;
import com.evnedor.android.account.languages.LanguageListItem.LanguageState;
import com.evnedor.android.database.models.List;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The languages screen. Its list of study pairs, an unlock that the store leaves unpaid, an
 * unlock the test pays for and the app restores, downloads and parses, switching the study pair,
 * and the native-language panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguagesTest {
    // Language and pair ids of the bundled database: German (3) studied from English (2) is pair 3,
    // English studied from Russian (1) is pair 1; the first launch picks Spanish-English, pair 4.
    static final int GERMAN = 3, ENGLISH_FOR_GERMAN = 3, SPANISH_FOR_ENGLISH = 4, ENGLISH_FOR_RUSSIAN = 1;

    /**
     * Assumes a first launch on Spanish-English, with German priced in the store and not yet
     * bought.
     */
    @Test
    public void listBuyRestoreDownloadSwitchAndNativeLanguage() throws Exception {
        EvneDorActivity main = openLanguages(AppRunner.firstLaunch());
        assertEquals(LanguageState.CURRENT, row(main, SPANISH_FOR_ENGLISH).getState());
        LanguageListItem german = row(main, ENGLISH_FOR_GERMAN);
        assertEquals(LanguageState.AVAILABLE_NOTPURCHASED, german.getState());
        assertEquals(BillingServiceStandIn.PRICE, text(german, R.id.language_price));

        // The store ends the purchase cancelled: German stays locked.
        german.performClick();
        // The store answers the purchase intent as cancelled, so the row must stay locked and the
        // cache must not mark German as bought.
        AppRunner.answerBuyIntent(main);
        assertEquals(LanguageState.AVAILABLE_NOTPURCHASED, row(main, ENGLISH_FOR_GERMAN).getState());
        assertFalse(EvneDorApplication.getCacheLayer().getLanguages().get(GERMAN).isPurchased());

        // Paid in the store; the next start restores the unlock from billing.
        BillingServiceStandIn.recordPurchase("unlock_language_deu", "inapp");
        // A fresh launch is what restores the recorded purchase from billing; the old activity's
        // rows still show the locked state.
        main = openLanguages((EvneDorActivity) AppRunner.launch());
        assertTrue(EvneDorApplication.getCacheLayer().getLanguages().get(GERMAN).isPurchased());
        german = row(main, ENGLISH_FOR_GERMAN);
        assertEquals(LanguageState.AVAILABLE_PURCHASED, german.getState());
        assertEquals(View.GONE, german.findViewById(R.id.language_price).getVisibility());

        // Download: the pair's data is parsed and the pair moves to "My languages".
        german.performClick();
        AppRunner.follow(main);
        // Download and parsing finish in the background, so this settles up to 100 times until the
        // row turns ACTIVE, and the assert below fails on timeout.
        for (int i = 0; i < 100 && row(main, ENGLISH_FOR_GERMAN).getState() != LanguageState.ACTIVE; i++)
            AppRunner.settle();
        assertEquals(LanguageState.ACTIVE, row(main, ENGLISH_FOR_GERMAN).getState());
        assertFalse(EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS);
        // 2 is English, the native language the pair is studied from.
        assertTrue(EvneDorApplication.getCacheLayer().getActiveLanguagePairs(2).contains(pair(ENGLISH_FOR_GERMAN)));
        // An active pair is listed above the "Available languages" header.
        assertTrue(AppRunner.visibleTexts(main).indexOf("German") < AppRunner.visibleTexts(main).indexOf("Available languages"));

        // Switch the study pair to German.
        row(main, ENGLISH_FOR_GERMAN).performClick();
        AppRunner.follow(main);
        assertEquals(ENGLISH_FOR_GERMAN, LanguagesManager.getCurrentLanguagePairId());
        assertEquals(LanguageState.CURRENT, row(main, ENGLISH_FOR_GERMAN).getState());
        assertEquals(LanguageState.ACTIVE, row(main, SPANISH_FOR_ENGLISH).getState());
        assertFalse(EvneDorApplication.getCacheLayer().getListsInfoForCurrentLanguagePair(List.ListType.BASE).isEmpty());
        AppRunner.screenshot(main, new File("target/languages.png"));

        // Native language panel: Russian; the pairs for Russian speakers are offered.
        LinearLayout natives = (LinearLayout) main.findViewById(R.id.native_language_list);
        // The panel's entries are matched by their shown name, so this depends on the English
        // locale.
        for (int i = 0; i < natives.getChildCount(); i++)
            if (((TextView) natives.getChildAt(i)).getText().toString().equals("Russian"))
                natives.getChildAt(i).performClick();
        AppRunner.follow(main);
        assertEquals("Russian", text(main.findViewById(R.id.language_panel_title), R.id.current_native_language));
        // Russian is language 1 in the bundled database.
        assertEquals(1, SettingsManager.getPreference("native_language_id", 0));
        LanguageListItem english = row(main, ENGLISH_FOR_RUSSIAN);
        assertEquals(LanguageState.AVAILABLE_NOTPURCHASED, english.getState());
        assertEquals("English", text(english, R.id.language_pair_original_name));
        // The translation name ends with an em dash after the native language.
        assertEquals("Russian \u2014", text(english, R.id.language_pair_translation_name));
    }

    static EvneDorActivity openLanguages(EvneDorActivity main) {
        AppRunner.click(main, R.id.languages_bar);
        return main;
    }

    /** The row of a language pair, found by the pair id the adapter tags it with. */
    static LanguageListItem row(Activity activity, int pairId) {
        ListView list = (ListView) activity.findViewById(R.id.langpairs_list);
        // The tag is compared with equals, so the adapter must tag rows with an Integer pair id. A
        // ListView holds views only for rows on screen, so an off-screen pair gives null.
        return (LanguageListItem) list.findViewWithTag(pairId);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static LanguagePair pair(int id) {
        return EvneDorApplication.getCacheLayer().getLanguagePair(id);
    }
}
