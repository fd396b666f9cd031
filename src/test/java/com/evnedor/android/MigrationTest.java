/*
 * Fakes an install from before the multilingual migration and checks the start path through
 * MigrationActivity. After a normal first launch, the flag in the "sessions_info" preferences is
 * cleared and the Word table emptied. A fresh launcher start must then finish at once and hand
 * over to MigrationActivity. The test settles and follows that activity until another screen
 * replaces it, and expects the main activity with the flag set and the word back on screen.
 */
package com.evnedor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evnedor.android.preferences.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A start with the multilingual migration not done goes through MigrationActivity, which
 * parses the current pair's language data again and returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MigrationTest {

    @Test
    public void startWithoutTheMigrationParsesTheLanguageDataAgainAndReachesTheMainScreen() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // "hombre" appears on the first launch's screen and is used to tell whether words reach
        // the screen again at the end.
        assertTrue(AppRunner.visibleTexts(main).contains("hombre"));
        // an install from before the migration: the flag unset and no words in the database
        main.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("multilang_migration_done", false).commit();
        // With the Word table emptied, the word seen at the end has to have been written again
        // during this start.
        EvneDorApplication.getCacheLayer().getWritableDatabase().delete("Word", null, null);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EvneDorActivity.class);
        Activity start = AppRunner.start(EvneDorActivity.class, launcher);
        // Seeing the flag unset, the main activity finishes at once instead of showing the flow.
        assertTrue(start.isFinishing());
        Activity screen = AppRunner.follow(start);
        assertEquals(MigrationActivity.class, screen.getClass());
        AppRunner.screenshot(screen, new File("target/migration.png"));
        // Each of up to 40 rounds lets background work settle and follows any activity just
        // started; the loop stops once the screen is no longer MigrationActivity.
        for (int i = 0; i < 40 && screen instanceof MigrationActivity; i++) {
            AppRunner.settle();
            screen = AppRunner.follow(screen);
        }

        assertEquals(EvneDorActivity.class, screen.getClass());
        assertTrue(SettingsManager.isMultilingualMigrationDone(screen));
        assertTrue(AppRunner.visibleTexts(screen).contains("hombre"));
    }
}
