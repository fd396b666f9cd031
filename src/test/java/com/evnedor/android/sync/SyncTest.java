package com.evnedor.android.sync;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.widget.EditText;

import com.evnedor.android.AppRunner;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.preferences.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Two installs of one user's account end with the same progress through the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    @Test
    public void aSecondInstallLoggingIntoTheAccountFetchesTheFirstInstallsProgress() throws Exception {
        // Install A: first launch, pick today's ten words, log in by e-mail.
        EvneDorActivity first = AppRunner.firstLaunch();
        for (int i = 0; i < 10; i++)
            AppRunner.click(first, R.id.pick_word_button);
        // A's schedule is kept so it can be compared with what B fetches.
        List<String> studied = dayWordPairs();
        assertEquals(10, studied.size());
        logIn(first);
        // Login finishes asynchronously. The test waits for isLoggedIn in the "account_info"
        // preferences.
        AppRunner.await(first, "A logged in", () -> first.getSharedPreferences("account_info", 0).getBoolean("isLoggedIn", false));

        // The app's push schedule (every 7 s) sends the events; the server takes 20 a push, so the
        // rest goes in the follow-up push the listener starts.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // Pushing is done when no PROGRESS event newer than the last push time is left.
        AppRunner.await(first, "all progress events pushed", () ->
                EvneDorApplication.getCacheLayer().getNotPushedEvents(
                        SettingsManager.getProgressLastPushTime(first), Event.EventStack.PROGRESS).isEmpty());
        // One userWordPairAdded event was recorded per pick.
        assertTrue(AppRunner.count("EventStack WHERE type = 'userWordPairAdded'") == 10);
        AppRunner.leave(first);

        // Install B: a new install, first launch, then the same account.
        newInstall();
        EvneDorActivity second = AppRunner.firstLaunch();
        // B starts with nothing scheduled, so the 10 rows can only come from the fetch.
        assertEquals(0, dayWordPairs().size());
        logIn(second);
        AppRunner.await(second, "B has the words of A", () -> dayWordPairs().size() == 10);
        // This lets the sync dialog close before it is checked.
        AppRunner.follow(second);
        assertEquals(studied, dayWordPairs());

        // The sync dialog opened with the start of the fetch and closed at its end.
        Dialog sync = null;
        // The sync dialog is found by its text. If several match, the last one shown wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (AppRunner.visibleTexts(dialog.getWindow().getDecorView()).contains(second.getString(R.string.sync_in_progress)))
                sync = dialog;
        assertTrue("the sync dialog was shown", sync != null);
        assertFalse("the sync dialog is closed", sync.isShowing());
        AppRunner.screenshot(second, new File("target/sync-second-install.png"));
    }

    /** Account screen, the e-mail button, then the login dialog's fields and submit. */
    static void logIn(EvneDorActivity activity) {
        AppRunner.click(activity, R.id.account_bar);
        AppRunner.click(activity, R.id.button_ten);
        // The login dialog is found by its fragment tag.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
        ((EditText) dialog.findViewById(R.id.edittext_email)).setText("learner@example.com");
        ((EditText) dialog.findViewById(R.id.edittext_password)).setText("secret1");
        dialog.findViewById(R.id.button_submit).performClick();
        AppRunner.follow(activity);
    }

    /** The word pair ids scheduled on each day, as "date:pairId". */
    static List<String> dayWordPairs() {
        // Rows are ordered by date, then pair id, so two installs compare equal whatever order
        // they inserted in.
        List<String> rows = new ArrayList<String>();
        Cursor c = EvneDorApplication.getCacheLayer().getReadableDatabase().rawQuery(
                "SELECT d.date, dwp.dayWordPairId FROM DayWordPair dwp JOIN Day d ON d.dayId = dwp.dayId"
                        + " ORDER BY d.date, dwp.dayWordPairId", null);
        while (c.moveToNext())
            rows.add(c.getInt(0) + ":" + c.getInt(1));
        c.close();
        return rows;
    }

    /**
     * The app's data as a new install has it: no preferences, no database, and the in-process state
     * a new process starts without.
     */
    static void newInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each preferences file is cleared by its name without ".xml". commit writes
        // synchronously.
        for (String name : new File(app.getDataDir(), "shared_prefs").list())
            app.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
        // The database is closed before it is deleted, and the static field is cleared so it holds
        // no handle to the deleted database.
        EvneDorApplication.getCacheLayer().close();
        app.deleteDatabase("evnedor.sqlite");
        resetStatic(EvneDorApplication.class, "sCacheLayer");
        resetStatic(EasyAppStateManager.class, "sCurrentFragment");
        // This clears the record of shown dialogs, so the search for the sync dialog sees only
        // B's.
        ShadowDialog.reset();
    }

    static void resetStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        // setAccessible is needed for the private field. set(null, null) works only because the
        // field is static.
        field.setAccessible(true);
        field.set(null, null);
    }

}
