package com.evnedor.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Spinner;

import com.android.vending.billing.BuyStandInActivity;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.inner.Assistant;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** A user going through the day's cards, and the days passing, for the card tests. */
class CardsUser {

    /**
     * Days pass: every date the app stored (the study days, laps, test results, the last day
     * update, the subscription's expiry) moves that many days into the past, as if they were made
     * earlier.
     */
    static void passDays(int days) {
        Context context = EvneDorApplication.app;
        SQLiteDatabase db = EvneDorApplication.getCacheLayer().getWritableDatabase();
        // Day dates are calendar ints, so each one is read and shifted in Java; plain subtraction
        // would break across month ends.
        Cursor cursor = db.rawQuery("SELECT dayId, date FROM Day", new String[0]);
        List<int[]> rows = new ArrayList<int[]>();
        while (cursor.moveToNext())
            rows.add(new int[]{cursor.getInt(0), cursor.getInt(1)});
        cursor.close();
        for (int[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("date", earlier(row[1], days));
            db.update("Day", values, "dayId = ?", new String[]{String.valueOf(row[0])});
        }
        // Lap dates are in seconds: 2 days = 172800.
        String seconds = String.valueOf(days * 86400);
        // A finished lap moves both dates back.
        db.execSQL("UPDATE Lap SET startDate = startDate - ?, finishDate = finishDate - ? WHERE finishDate != 0", new Object[]{seconds, seconds});
        // A finishDate of 0 marks an unfinished lap; only its start moves, so it stays unfinished.
        db.execSQL("UPDATE Lap SET startDate = startDate - ? WHERE finishDate = 0", new Object[]{seconds});
        // Test states are in milliseconds; the long keeps days × 86400000 from overflowing int,
        // which happens from 25 days up.
        db.execSQL("UPDATE WordPairTestState SET dateChanged = dateChanged - ?", new Object[]{String.valueOf(days * 86400000L)});
        shift(context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS), "lastWordUpdateDate", days);
        shift(context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS), "expiration_time", days);
    }

    private static void shift(SharedPreferences preferences, String key, int days) {
        int date = preferences.getInt(key, 0);
        // A value of 0 means unset and is left alone, so an unset date stays unset.
        if (date != 0)
            preferences.edit().putInt(key, earlier(date, days)).commit();
    }

    private static int earlier(int date, int days) {
        // Shifts by calendar days, so month and year ends roll over correctly.
        return Assistant.getDateAsInt(date, Calendar.DAY_OF_MONTH, -days);
    }

    /**
     * A first launch, with the device's choreographer paused: frames run only as time passes, so
     * endless animations (the purchase slider's wobble) don't keep the main looper busy.
     */
    static EvneDorActivity firstLaunch() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        ShadowChoreographer.setPaused(true);
        main.getNavigationDrawer().closeDrawers();
        pass(1000);
        return main;
    }

    /**
     * Taps the purchase button the card shows; the store's purchase screen (the stand-in) ends
     * cancelled and its result goes back to the app. Returns the purchase screen's intent.
     */
    static void purchase(EvneDorActivity main, View card) {
        card.findViewById(R.id.purchase_button).performClick();
        finishStarted(main, BuyStandInActivity.class);
    }

    /**
     * Runs the screen the app started for a result, which must be of the given class, and hands
     * its result back to the app.
     */
    static void finishStarted(EvneDorActivity main, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Fails when nothing was started for a result or another screen was started.
        if (started == null || !started.intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("not started: " + screen.getSimpleName());
        Activity activity = AppRunner.start(screen, started.intent);
        pass(1000);
        // After 1 s the started screen must have finished.
        if (!activity.isFinishing())
            throw new AssertionError(screen.getSimpleName() + " did not finish");
        // The started screen's result code and data go back to the app as the result of its
        // request.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        pass(500);
    }

    static FlowManager flow(EvneDorActivity main) {
        return ((FlowFragment) main.getFragmentManager().findFragmentById(R.id.fragment_main)).getFlowManager();
    }

    /** Picks today's words with the selection card's "pick for me". */
    static EasyCard pickWords(EvneDorActivity main) {
        return pickWords(main, -1);
    }

    /**
     * Picks today's words with "pick for me", from the level at the given place of the card's
     * level list (-1: the level chosen before).
     */
    static EasyCard pickWords(EvneDorActivity main, int level) {
        EasyCard card = card(main);
        if (card.getCardType() != EasyCard.CardType.WORD_SELECTION)
            throw new AssertionError("no word selection but " + card.getCardType());
        if (level >= 0) {
            ((Spinner) card.findViewById(R.id.complexity_value)).setSelection(level);
            pass(1000);
        }
        click(card, R.id.button_skip_selection);
        return card(main);
    }

    /** The user opens the app again (from the launcher) and looks at today's cards. */
    static EvneDorActivity reopen() throws Exception {
        EvneDorActivity main = (EvneDorActivity) AppRunner.launch();
        pass(1000);
        return main;
    }

    static DayManager today(EvneDorActivity main) {
        // Looks up the page of the flow's current study day, which may differ from the page on
        // screen.
        return flow(main).getDayManagerForDay(FlowManager.getCurrentDay());
    }

    static EasyCard card(EvneDorActivity main) {
        DayManager day = today(main);
        return day.getCardAtPosition(day.getCardFlowPager().getCurrentItem());
    }

    /** The user swipes to the next card. */
    static EasyCard next(EvneDorActivity main) {
        // The pause lets the swipe and the new card's setup finish before the card is read.
        today(main).getCardFlowPager().scrollToNext(true);
        pass(1000);
        return card(main);
    }

    static void click(View card, int id) {
        View view = card.findViewById(id);
        // Naming the missing view's resource makes the failure readable.
        if (view == null)
            throw new AssertionError("no view " + card.getResources().getResourceEntryName(id) + " on " + card);
        view.performClick();
        pass(1000);
    }

    /** Answers the card's test through its views, rightly or (a multiple choice) wrongly. */
    static void answer(EasyWordTestCard card, boolean right) {
        Word word = card.getWord();
        View choice = card.findViewById(R.id.first_button);
        // A card with a first button is multiple choice; the first button whose match with the
        // translation equals right is tapped.
        if (choice != null) {
            for (int id : new int[]{R.id.first_button, R.id.second_button, R.id.third_button, R.id.fourth_button})
                if (((TextView) card.findViewById(id)).getText().toString().equals(word.mainTranslation) == right) {
                    card.findViewById(id).performClick();
                    return;
                }
        }
        // Auding and translation tests are always answered with the original word, whatever right
        // is.
        if (card.findViewById(R.id.edittext_test_auding) != null) {
            ((EditText) card.findViewById(R.id.edittext_test_auding)).setText(word.original);
            card.findViewById(R.id.button_submit_auding).performClick();
            return;
        }
        if (card.findViewById(R.id.edittext_test_translation) != null) {
            ((EditText) card.findViewById(R.id.edittext_test_translation)).setText(word.original);
            card.findViewById(R.id.button_submit_translation).performClick();
            return;
        }
        // Constructor letters come from both movable layouts.
        List<View> letters = new ArrayList<View>();
        find(card.findViewById(R.id.word_cells_layout_movables), R.id.cell_letter, letters);
        find(card.findViewById(R.id.word_cells_layout_movables_additional), R.id.cell_letter, letters);
        // Letters are tapped in word order, one cell for each letter.
        for (int i = 0; i < word.original.length(); i++) {
            String letter = word.original.substring(i, i + 1);
            for (View cell : letters)
                if (((TextView) cell).getText().toString().equals(letter) && !(((View) cell.getParent()).getParent() instanceof FrameLayout)) {
                    ((View) cell.getParent()).performClick();
                    break;
                }
        }
        card.findViewById(R.id.button_submit_constructor).performClick();
    }

    static void find(View view, int id, List<View> out) {
        if (view.getId() == id)
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), id, out);
    }

    /** Lets time pass on the main looper, then lets the background work settle. */
    static void pass(int ms) {
        // Time is run in 100 ms steps; 250 ms gives 2 steps, and the 50 ms left over is not run.
        for (int i = 0; i < ms / 100; i++)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppRunner.settle();
    }
}
