/*
 * Runs the app with a mainland China locale, where the leaderboard drops its friends board. It
 * then checks that the title strip above the pager centres the name of the board shown, using
 * LeaderboardTest.frames to step the animations between reads.
 */
package com.evnedor.android;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedor.android.inner.LocalizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Where Facebook is hidden (mainland China): the leaderboard has no friends board, and the
 * toolbar's centred title names the board shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class LeaderboardTitlesTest {

    @Test
    public void theTitleNamesTheBoardShownWhenThereIsNoFriendsBoard() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        assertTrue(LocalizationManager.shouldHideFacebook());
        AppRunner.click(main, R.id.leaderboard_bar);
        // Half a second of drawn frames lets the fragment's opening animation and title scroll
        // finish before anything is read.
        LeaderboardTest.frames(main.getWindow().getDecorView(), 500);
        ViewPager pager = (ViewPager) main.getLeaderboardFragment().getView().findViewById(R.id.pager);
        // Three pages means day, week and month only, so index 2 below is the month board.
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup titles = (ViewGroup) main.getLeaderboardFragment().getView().findViewById(R.id.day_titles_scrollview);
        assertEquals(main.getString(R.string.leaderboard_title_day), centredTitle(titles));
        AppRunner.screenshot(main, new File("target/leaderboard-titles.png"));
        pager.setCurrentItem(2, false);
        // The frames let the title strip scroll to follow the pager's jump.
        LeaderboardTest.frames(main.getWindow().getDecorView(), 300);
        assertEquals(main.getString(R.string.leaderboard_title_month), centredTitle(titles));
    }

    /** The title scrolled under the middle of the toolbar. */
    static String centredTitle(ViewGroup titles) {
        // A title is centred when its left edge, minus the strip's padding, equals the scroll
        // offset; with padding 100 and scrollX 300, the title at left 400 matches.
        for (int i = 0; i < titles.getChildCount(); i++)
            if (titles.getChildAt(i).getLeft() - titles.getPaddingLeft() == titles.getScrollX())
                return ((TextView) titles.getChildAt(i)).getText().toString();
        // Returning the offset instead of null makes a failed assertion show where the strip
        // stopped.
        return "none at " + titles.getScrollX();
    }
}
