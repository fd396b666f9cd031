/*
 * Opens the achievements screen from the main screen and checks that it reflects the rows of the
 * app's database layer. The open helper clicks the drawer entry, lets frames run, and asserts that
 * the fragment and the state manager both report the achievements screen. Between two visits the
 * test writes an achievement state and a badge, leaves with Back, and reopens to find them shown.
 */
package com.evnedor.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evnedor.android.achievements.AchievementsFragment;
import com.evnedor.android.inner.Assistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The achievements screen shows what the database holds. The drawer hides its entry, so it
 * is opened the way the code does, through that entry's own listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRunner.ShadowBackActivity.class)
public class AchievementsTest {

    @Test
    public void achievementsScreenShowsTheDatabasesAchievementsCountersAndBadges() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        View entry = main.findViewById(R.id.achievements_bar);
        // The entry is hidden, yet performClick still runs its listener, which is how the screen
        // is reached.
        assertEquals(View.GONE, entry.getVisibility());

        List<String> texts = open(main, entry);
        assertTrue(texts.toString(), texts.contains("First words") && texts.contains("Add your first 10 words (stage 0)"));
        assertTrue(texts.toString(), texts.contains("lapsFinished") && texts.contains("Progress: 0"));
        AppRunner.screenshot(main, new File("target/achievements.png"));

        // what the app's database layer records shows on the next visit
        EvneDorApplication.getCacheLayer().updateAchievementState(2, 64, 64, 1);
        EvneDorApplication.getCacheLayer().issueBadge(Assistant.getDateAsInt(), "streak");
        // Back pops the achievements fragment through ShadowBackActivity, and the frames that
        // follow let the main screen come back before reopening.
        AppRunner.pressKey(main, KeyEvent.KEYCODE_BACK);
        AppRunner.runFrames(main, 300);
        texts = open(main, entry);
        assertTrue(texts.toString(), texts.contains("Finish your first lap of tests (stage 1)"));
        ListView list = (ListView) main.findViewById(R.id.achievements_list);
        // A ListView lays out only its visible rows, and visibleTexts reads only laid-out views,
        // so the badge row is scrolled into view first.
        list.setSelection(list.getCount() - 1);
        AppRunner.runFrames(main, 300);
        texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("streak"));
        AppRunner.screenshot(main, new File("target/achievements-badge.png"));
    }

    static List<String> open(EvneDorActivity main, View entry) {
        entry.performClick();
        // Runs 500 ms of frames so the fragment transaction and its views are in place before the
        // texts are read.
        AppRunner.runFrames(main, 500);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_main) instanceof AchievementsFragment);
        assertEquals(EasyAppStateManager.EasyFragmentName.ACHIEVEMENTS, EasyAppStateManager.getCurrentFragment());
        return AppRunner.visibleTexts(main);
    }
}
