package com.evnedor.android;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.tests.WordTest;
import com.evnedor.android.flow.views.EasyProgressBar;
import com.evnedor.android.inner.Assistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The word tests of the four laps of a day (multiple choice, constructor, auding,
 * translation), right and wrong answers in the lap's points and the progress bar, and the cards
 * that end a lap and the day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRevealAnimator.class)
public class LapTestsTest {

    /** Answers the test shown on a card, rightly or not, as a user does. */
    interface Answer {
        void give(EasyWordTestCard card, boolean right);
    }

    static final Answer MULTIPLE_CHOICE = (card, right) -> {
        for (int id : new int[] { R.id.first_button, R.id.second_button, R.id.third_button, R.id.fourth_button }) {
            TextView choice = (TextView) card.findViewById(id);
            // When right, this picks the button showing the main translation; when wrong, it picks
            // the first one that does not.
            if (choice.getText().toString().equals(card.getWord().mainTranslation) == right) {
                choice.performClick();
                return;
            }
        }
        fail("no choice to pick on " + FlowUser.texts(card));
    };

    /** Taps the letters in the word's order, then the submit button; or "Not sure". */
    static final Answer CONSTRUCTOR = (card, right) -> {
        if (!right) {
            card.findViewById(R.id.dont_know_button).performClick();
            return;
        }
        // Every letter must be found in one of the two rows, or the tap below throws a
        // NullPointerException. Longer words spill into the additional row.
        for (char letter : card.getWord().original.toCharArray()) {
            View cell = letter(card, R.id.word_cells_layout_movables, letter);
            if (cell == null)
                cell = letter(card, R.id.word_cells_layout_movables_additional, letter);
            cell.performClick();
            FlowUser.wait(100);
        }
        card.findViewById(R.id.button_submit_constructor).performClick();
    };

    static final Answer AUDING = (card, right) -> {
        ((EditText) card.findViewById(R.id.edittext_test_auding)).setText(right ? card.getWord().original : "");
        card.findViewById(right ? R.id.button_submit_auding : R.id.button_fail_auding).performClick();
    };

    static final Answer TRANSLATION = (card, right) -> {
        ((EditText) card.findViewById(R.id.edittext_test_translation)).setText(right ? card.getWord().original : "no");
        card.findViewById(R.id.button_submit_translation).performClick();
    };

    private static View letter(View card, int row, char letter) {
        ViewGroup cells = (ViewGroup) card.findViewById(row);
        // Only the first character of each cell is compared, and the first matching cell wins, so
        // a repeated letter takes the earliest cell left in the row.
        for (int i = 0; i < cells.getChildCount(); i++)
            if (((TextView) cells.getChildAt(i).findViewById(R.id.cell_letter)).getText().charAt(0) == letter)
                return cells.getChildAt(i);
        return null;
    }

    @Test
    public void fourLapsOfTestsOnTheFirstDay() throws Exception {
        EvneDorActivity main = FlowUser.toTodaysCards();
        FlowUser.tap(main, R.id.card_welcome_city_start);
        // words of the intermediate level, which has words of 9 letters and more
        Spinner level = (Spinner) FlowUser.card(main).findViewById(R.id.complexity_value);
        // The level is picked by its shown label, case ignored.
        for (int i = 0; i < level.getCount(); i++)
            if (level.getItemAtPosition(i).toString().equalsIgnoreCase("intermediate"))
                level.setSelection(i);
        FlowUser.wait(1000);
        FlowUser.tap(main, R.id.button_skip_selection);

        lap(main, MULTIPLE_CHOICE, "First lap finished!");
        // the day's end: the day-finished card, whose button goes on to the explanation
        for (int i = 0; i < 5 && FlowUser.card(main).getCardType() != CardType.DAY_FINISHED; i++)
            FlowUser.swipeUp(main);
        assertTrue(FlowUser.texts(FlowUser.card(main)).contains("Day 1\nis finished!"));
        FlowUser.tap(main, R.id.find_out_why_button);
        assertEquals(CardType.BRAINWASH, FlowUser.card(main).getCardType());

        // each next date the first day has its next lap, with the next kind of test
        Answer[] tests = { CONSTRUCTOR, AUDING, TRANSLATION };
        String[] titles = { "Second lap finished!", "Third lap finished!", "Fourth lap finished!" };
        for (int i = 0; i < 3; i++) {
            // After the date moves on, the app opens day 2. Turning back to day 1 shows its next
            // lap, test number i + 2.
            nextDate(main);
            assertEquals(2, FlowManager.getCurrentDay());
            swipeRight(main);
            assertEquals(1, FlowManager.getCurrentDay());
            assertEquals(i + 2, FlowUser.day(main).getLap().getTestNumber());
            lap(main, tests[i], titles[i]);
            // and the card that offers the day with tests left
            for (int j = 0; j < 3 && FlowUser.card(main).getCardType() != CardType.PREVIOUS_DAY; j++)
                FlowUser.swipeUp(main);
            assertTrue(FlowUser.texts(FlowUser.card(main)).contains("Go to day 2"));
        }
        assertTrue(FlowUser.day(main).areTestsFinished());
    }

    /**
     * Checks each word of the shown day and answers its tests, the third one wrongly, until the
     * lap-completed card shows; then finishes the lap there.
     */
    static void lap(EvneDorActivity main, Answer answer, String completed) throws Exception {
        DayManager day = FlowUser.day(main);
        EasyProgressBar bar = day.getProgressBar();
        int lap = day.getLap().getTestNumber();
        int tests = 0, right = 0;
        // The 120-step cap keeps a stuck flow from looping forever; the assert after the loop then
        // fails.
        for (int step = 0; step < 120 && FlowUser.card(main).getCardType() != CardType.COMPLETED; step++) {
            EasyCard card = FlowUser.card(main);
            Word word = card instanceof EasyWordTestCard ? ((EasyWordTestCard) card).getWord() : null;
            // A word card is ticked off, which must leave the red part at zero. If the tap did not
            // move the pager, a swipe moves it on.
            if (card.getCardType() == CardType.WORD && day.getDataSource().getWordForPagerCardType(word) != CardType.TEST) {
                int at = day.getCardFlowPager().getCurrentItem();
                FlowUser.tap(main, R.id.checkmark_button);
                assertEquals(0f, EasyProgressBar.RED.get(bar), 0f);
                if (day.getCardFlowPager().getCurrentItem() == at)
                    FlowUser.swipeUp(main);
            } else if (card.getCardType() == CardType.TEST) {
                int before = day.getScore();
                // The post-increment makes the third test (tests 0, 1, 2) the wrong one.
                boolean wrong = tests++ == 2;
                if (lap == 3 && tests == 11)
                    // the lap is to end on 57 points, whose count a cut at the end would show as 56
                    day.getLap().setPoints(before = 57 - WordTest.getScoreForWord(word, lap, false));
                if (wrong)
                    AppRunner.screenshot(main, new File("target/lap" + lap + "-test.png"));
                if (answer == CONSTRUCTOR && word.original.length() >= 9)
                    assertSecondRowGoesOnShading(card, word);
                answer.give((EasyWordTestCard) card, !wrong);
                FlowUser.wait(2000);
                if (wrong) {
                    // the points of the word's failure are taken off, and the word shows again
                    assertEquals(Math.max(0, before + WordTest.getScoreForWord(word, lap, true)), day.getScore());
                    assertEquals(1f, EasyProgressBar.RED.get(bar), 0f);
                    assertEquals(CardType.WORD, FlowUser.card(main).getCardType());
                    assertTrue(FlowUser.texts(FlowUser.card(main)).contains(word.original));
                } else {
                    // the word's points are added
                    assertEquals(before + WordTest.getScoreForWord(word, lap, false), day.getScore());
                    assertEquals(++right, EasyProgressBar.GREEN.get(bar), 0f);
                }
            } else
                FlowUser.swipeUp(main);
        }
        assertEquals(CardType.COMPLETED, FlowUser.card(main).getCardType());
        // Eleven tests means each word once, plus the word answered wrongly once more. The ten
        // right answers then fill the green part to the day's word count.
        assertEquals(11, tests);
        assertEquals(day.getDataSource().getTotalWordsCount(), EasyProgressBar.GREEN.get(bar), 0f);
        // the lap-completed card shows the lap's points, which the app keeps
        int points = EvneDorApplication.getCacheLayer().getLatestLapForDay(day.getDayInfo().getId()).getPoints();
        assertEquals(day.getScore(), points);
        assertTrue(FlowUser.texts(FlowUser.card(main)).containsAll(java.util.Arrays.asList(completed, String.valueOf(points))));
        AppRunner.screenshot(main, new File("target/lap" + lap + "-completed.png"));
        FlowUser.tap(main, R.id.finish_lap);
        assertTrue(day.isLapFinished());
    }

    /** A word's drop cells are shaded from light to dark over both rows. */
    private static void assertSecondRowGoesOnShading(EasyCard card, Word word) {
        View cell = ((ViewGroup) card.findViewById(R.id.word_cells_layout_additional)).getChildAt(0);
        // The cast truncates: for 9 letters, 1 + 72 / 8 = 10; for 11 letters, 1 + 72 / 10 = 8.2,
        // which gives 8.
        int variant = (int) (1 + 8 * 9f / (word.original.length() - 1));
        GradientDrawable expected = (GradientDrawable) card.getResources().getDrawable(card.getResources()
                .getIdentifier("test_constructor_field_inset_" + variant, "drawable", card.getContext().getPackageName()));
        assertEquals(expected.getColor().getDefaultColor(), ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
    }

    /** Drags a finger from left to right, as a user turns back to the day before. */
    static void swipeRight(EvneDorActivity main) {
        View root = main.getWindow().getDecorView();
        // The finger moves across the middle 80% of the width in ten 10 ms steps and lifts at 110
        // ms.
        float y = root.getHeight() / 2f, from = root.getWidth() * 0.1f, to = root.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        FlowUser.wait(1500);
    }

    /**
     * The next date. The phone's clock cannot be turned on, so the dates the app stored (days,
     * laps, test results, the date of its last new day) are moved a day back, as if all had
     * happened a day earlier; then the app comes back to the foreground.
     */
    static void nextDate(EvneDorActivity main) {
        SQLiteDatabase db = EvneDorApplication.getCacheLayer().getWritableDatabase();
        // Lap dates are in seconds. An unfinished lap keeps finishDate 0, which is why it gets its
        // own update.
        db.execSQL("UPDATE Lap SET startDate = startDate - 86400, finishDate = finishDate - 86400 WHERE finishDate != 0");
        db.execSQL("UPDATE Lap SET startDate = startDate - 86400 WHERE finishDate = 0");
        // Test-state dates are in milliseconds, hence 86400000.
        db.execSQL("UPDATE WordPairTestState SET dateChanged = dateChanged - 86400000");
        // Day dates are stored as ints from Assistant.getDateAsInt, not as seconds, so each is
        // moved back one calendar day through it.
        Cursor days = db.rawQuery("SELECT dayId, date FROM Day", null);
        while (days.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("date", Assistant.getDateAsInt(days.getInt(1), Calendar.DAY_OF_MONTH, -1));
            db.update("Day", values, "dayId = ?", new String[] { days.getString(0) });
        }
        days.close();
        SharedPreferences dates = main.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS);
        // commit, unlike apply, writes before the activity is brought back below.
        dates.edit().putInt("lastWordUpdateDate", Assistant.getDateAsInt(dates.getInt("lastWordUpdateDate", 0), Calendar.DAY_OF_MONTH, -1)).commit();
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // This is the order Android calls when an app returns from the background.
        phone.callActivityOnPause(main);
        phone.callActivityOnStop(main);
        phone.callActivityOnRestart(main);
        phone.callActivityOnStart(main);
        phone.callActivityOnResume(main);
        FlowUser.wait(2000);
    }
}
