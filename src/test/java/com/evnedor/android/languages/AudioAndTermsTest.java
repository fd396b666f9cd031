/*
 * Runs the app from a first launch through ten word picks, a relaunch on Wi-Fi and a language
 * switch, then checks the database tables, the audio files on disk, the broadcasts sent and the
 * languages list. Screens are driven through AppRunner, results are read straight from the cache
 * layer's SQLite tables, and row and tap locate and click a languages list row by its visible
 * text. The purchase is recorded before the first launch so the restored unlock is there when the
 * languages list is built.
 */
package com.evnedor.android.languages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.evnedor.android.AppRunner;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.languages.LanguageListItem;
import com.evnedor.android.inner.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The studied words' audio comes from the server on the next start (on Wi-Fi), and a
 * language switched to gets its terms from the server's terms zip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioAndTermsTest {

    @Test
    public void studiedWordsGetTheirAudioAndASwitchedToLanguageItsTerms() throws Exception {
        // Russian was bought in the store before; the app restores the unlock.
        BillingServiceStandIn.recordPurchase("unlock_language_rus", "inapp");
        EvneDorActivity main = AppRunner.firstLaunch();
        // Each click picks one word pair for today, so ten clicks leave ten DayWordPair rows.
        for (int i = 0; i < 10; i++)
            AppRunner.click(main, R.id.pick_word_button);

        // The next start on Wi-Fi downloads the words' audio.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network has to be a connected Wi-Fi network before the relaunch, because the
        // audio is expected to download on the next start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppRunner.leave(main);
        final EvneDorActivity again = (EvneDorActivity) AppRunner.launch();
        // Each picked pair joins two Word rows, its original and its translation, so ten picks
        // give twenty words to wait for.
        AppRunner.await(again, "audio of the 20 words", () -> AppRunner.count("Word w JOIN WordPair wp ON w.id IN (wp.originalWordId, wp.translationWordId)"
                + " JOIN DayWordPair dwp ON dwp.dayWordPairId = wp.id WHERE w.audioPath IS NOT NULL") == 20);
        Cursor c = EvneDorApplication.getCacheLayer().getReadableDatabase().rawQuery("SELECT w.id, w.audioPath FROM Word w"
                + " JOIN WordPair wp ON w.id IN (wp.originalWordId, wp.translationWordId) JOIN DayWordPair dwp ON dwp.dayWordPairId = wp.id", null);
        while (c.moveToNext()) {
            // Each path is built from the app directory, the app_audio folder and the word id, so
            // word 42 gives app_audio/42.mp3, and the file must not be empty.
            assertEquals(Init.APP_DIR + "app_audio/" + c.getInt(0) + ".mp3", c.getString(1));
            assertTrue(new File(c.getString(1)).length() > 0);
        }
        c.close();
        // Counts only audio_downloaded broadcasts whose original_path ends in .mp3; the test
        // expects ten of them against the twenty files checked above.
        int broadcasts = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("audio_downloaded".equals(intent.getAction()) && intent.getStringExtra("original_path").endsWith(".mp3"))
                broadcasts++;
        assertEquals(10, broadcasts);

        // Languages: the bought Russian downloads, then becomes the current language with its terms.
        AppRunner.click(again, R.id.languages_bar);
        // The first tap on the bought language starts its download; the second tap, once the row
        // reads ACTIVE, makes it the current language.
        AppRunner.follow(tap(row(again, "Russian")));
        AppRunner.await(again, "Russian active", () -> row(again, "Russian").getState() == LanguageListItem.LanguageState.ACTIVE);
        AppRunner.follow(tap(row(again, "Russian")));
        int pair = LanguagesManager.getCurrentLanguagePairId();
        // The pair id is read after the second tap, and the wait lasts until that pair's
        // DictionaryLanguagePair row has a version above zero.
        AppRunner.await(again, "terms of Russian", () -> AppRunner.count("DictionaryLanguagePair WHERE version > 0 AND languagePairId = " + pair) == 1);
        assertEquals(LanguageListItem.LanguageState.CURRENT, row(again, "Russian").getState());
        // Both counts are equal only when every word pair of the current language pair links to at
        // least one Term whose word is not empty.
        assertEquals(AppRunner.count("WordPair WHERE languagePairId = " + pair),
                AppRunner.count("WordPair wp WHERE languagePairId = " + pair + " AND EXISTS (SELECT 1 FROM TermWordPair twp"
                        + " JOIN Term t ON t.id = twp.termId WHERE twp.wordpairId = wp.id AND t.word != '')"));
        AppRunner.screenshot(again, new File("target/languages-russian.png"));
    }

    /** The row of the languages list that names the language. */
    static LanguageListItem row(Activity activity, String language) {
        // Walks up from each view whose text contains the language name until it reaches a
        // LanguageListItem; the first such ancestor is returned, and an AssertionError is thrown
        // when no match sits inside a row.
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, language, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v instanceof LanguageListItem)
                    return (LanguageListItem) v;
        throw new AssertionError("no row " + language);
    }

    /**
     * Clicks the row and returns its context as an Activity, so the result can go straight to
     * AppRunner.follow.
     */
    static Activity tap(LanguageListItem row) {
        row.performClick();
        return (Activity) row.getContext();
    }

}
