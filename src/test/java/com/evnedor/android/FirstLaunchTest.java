/*
 * Walks a fresh install through consent, the choice of French for Russian speakers, and the seven
 * intro pages, then relaunches. The test checks that the main screen opens on day 1 both times.
 * choose and withText find a language row in the latest dialog by its text prefix. words reads the
 * intro's falling words by reflection, and positions flattens them into an array so frames run
 * before and after can be compared. waitForWords must come before the last page, which appears
 * only once the words have loaded.
 */
package com.evnedor.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedor.android.intro.IntroActivity;
import com.evnedor.android.intro.LanguageSelectionActivity;
import com.evnedor.android.languages.LanguagesManager;

import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first launch, from consent through the choice of languages and the intro to the main
 * screen with day 1; a second start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest {

    /** The first text of each intro page (page 6 names the day of the week). */
    static final String[] PAGE_TITLES = { "Learn 10 new words a day", "Your brain keeps what it repeats",
            "Words come on cards", "Short tests fix them in memory", "Earn points for every word", "Lucky ", "All set!" };

    @Test
    public void firstLaunchWithAChosenPairReachesDayOneAndASecondStartGoesStraightThere() throws Exception {
        // A fresh install must open on the personal data screen first.
        Activity screen = AppRunner.launch();
        assertEquals(PersonalDataActivity.class, screen.getClass());

        screen = AppRunner.click(screen, R.id.personal_data_accept);
        assertEquals(LanguageSelectionActivity.class, screen.getClass());
        choose(screen, R.id.button_translation_language, "Russian");
        choose(screen, R.id.button_original_language, "French");
        assertEquals("French", ((TextView) screen.findViewById(R.id.button_original_language)).getText().toString());
        assertEquals("Russian", ((TextView) screen.findViewById(R.id.button_translation_language)).getText().toString());

        IntroActivity intro = (IntroActivity) AppRunner.click(screen, R.id.button_languages_selected);
        // the words fly about under Box2D while the first page shows
        float[] before = positions(words(intro));
        // positions stores an x and a y for each word, so half its length is the word count.
        assertEquals(12, before.length / 2);
        AppRunner.runFrames(intro, 500);
        // After 500 ms of frames at least one coordinate must differ, which shows the physics
        // moved the words.
        assertFalse(Arrays.equals(before, positions(words(intro))));

        // Page 0 is already showing. Each later page is reached with the next button and 1000 ms
        // of frames.
        for (int page = 0; page < 7; page++) {
            if (page > 0) {
                AppRunner.find(intro, R.id.intro_next_button).performClick();
                AppRunner.runFrames(intro, 1000);
            }
            if (page == 6)
                waitForWords(intro);
            assertEquals(page, intro.getIntroPager().getCurrentItem());
            // withText matches by prefix, so "Lucky " still matches page 6 even though the day's
            // name follows it.
            assertTrue("page " + page + " shows " + PAGE_TITLES[page], onScreen(intro, PAGE_TITLES[page]));
            AppRunner.screenshotWindows(intro, new File("target/intro-" + page + ".png"));
        }
        // page 2 started the head's animation: the words went into the head, the logo moved up
        AppRunner.runFrames(intro, 2000);
        for (Text word : words(intro))
            assertTrue(word.getY() > intro.getCameraHeight());
        assertEquals(-200f, AppRunner.find(intro, R.id.easy_logo).getTranslationY(), 0.1f);
        assertEquals(1f, AppRunner.find(intro, R.id.follow_guide_text).getAlpha(), 0.01f);

        AppRunner.find(intro, R.id.intro_pick_words_button).performClick();
        screen = AppRunner.follow(intro);
        assertEquals(EvneDorActivity.class, screen.getClass());
        assertEquals(10, LanguagesManager.getCurrentLanguagePairId()); // French for Russian speakers
        assertEquals(1, EvneDorApplication.getCacheLayer().getToday().getStudyDayNumber());
        List<String> texts = AppRunner.visibleTexts(screen);
        // Passing the list as the message shows what was visible if the check fails.
        assertTrue(texts.toString(), texts.contains("Welcome!") && texts.contains("homme") && texts.contains("мужчина"));
        AppRunner.screenshot(screen, new File("target/main.png"));

        // Nothing is reset before this launch, so it must reuse the stored choice and skip consent
        // and the intro.
        Activity again = AppRunner.launch();
        assertEquals(EvneDorActivity.class, again.getClass());
        assertTrue(again.findViewById(R.id.fragment_main).isShown());
        assertTrue(AppRunner.visibleTexts(again).contains("homme"));
    }

    /** Opens a language chooser with its button and taps the language in the dialog's list. */
    static void choose(Activity screen, int button, String language) {
        AppRunner.click(screen, button);
        // Searches the latest dialog's views, which is the chooser opened just above.
        View row = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), language);
        row.performClick();
        // settle lets the choice apply and the dialog close before the caller goes on.
        AppRunner.settle();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text starts with
     * the given text. It returns null if none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Whether a shown view of the intro's windows with this text lies within the screen. */
    static boolean onScreen(Activity activity, String text) {
        // Only the first shown match across the windows is tested. Its left edge must fall inside
        // the window, so a page sitting at x = 1080 in a 1080 px window counts as off screen.
        for (View window : AppRunner.windows(activity)) {
            View view = withText(window, text);
            if (view != null && view.isShown()) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                return at[0] >= 0 && at[0] < window.getWidth();
            }
        }
        return false;
    }

    static void waitForWords(Activity intro) {
        View finished = AppRunner.find(intro, R.id.intro_finished_loading);
        // Settles at most 40 times while waiting for the loading marker to become visible.
        for (int i = 0; i < 40 && finished.getVisibility() != View.VISIBLE; i++)
            AppRunner.settle();
        // A further 500 ms of frames lets the page show its words before it is checked.
        AppRunner.runFrames(intro, 500);
    }

    @SuppressWarnings("unchecked")
    static List<Text> words(IntroActivity intro) throws Exception {
        Field field = IntroActivity.class.getDeclaredField("mTextSprites");
        field.setAccessible(true);
        // Copying the list means later frames cannot change what a caller holds, although the Text
        // objects themselves stay shared.
        return new ArrayList<Text>((List<Text>) field.get(intro));
    }

    static float[] positions(List<Text> words) {
        // Laid out as x0, y0, x1, y1 and so on, so two arrays compare equal only if every word is
        // in the same spot.
        float[] positions = new float[words.size() * 2];
        for (int i = 0; i < words.size(); i++) {
            positions[2 * i] = words.get(i).getX();
            positions[2 * i + 1] = words.get(i).getY();
        }
        return positions;
    }
}
