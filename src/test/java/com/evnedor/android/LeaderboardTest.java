package com.evnedor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.android.account.LoginDialog;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.leaderboard.LeaderboardAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The leaderboard's tabs filled from the server with other learners' points, load more,
 * pull to refresh and the arrow that shows how the learner's rank changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

    static final String[] OTHERS = {"carl", "dana", "eve", "fred", "gina", "hal", "ida", "jon", "kim", "lou", "max", "ned"};

    @Test
    public void theDayBoardRanksTheLearnersOfToday() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        int pair = LanguagesManager.getCurrentLanguagePairId();
        OtherApp[] others = new OtherApp[OTHERS.length];
        for (int i = 0; i < OTHERS.length; i++) {
            others[i] = OtherApp.register(OTHERS[i] + "@example.org", "secret1");
            // Points go from 200 for carl down by 10 each, to 90 for ned. The learner's 95 below
            // falls between max (100) and ned.
            others[i].finishLap(pair, 200 - 10 * i);
        }
        OtherApp ned = others[OTHERS.length - 1];
        // the learner finished a lap with 95 points on another phone, then signs in here
        OtherApp.register("me@example.org", "secret1").finishLap(pair, 95);
        signIn(main, "me@example.org", "secret1");
        // Signing in pulls the learner's points from the server; this waits up to 20 rounds for
        // them.
        for (int i = 0; i < 20 && EvneDorApplication.getCacheLayer().getCirclesTotalScore() != 95; i++)
            AppRunner.follow(main);
        assertEquals(95, EvneDorApplication.getCacheLayer().getCirclesTotalScore());

        AppRunner.click(main, R.id.leaderboard_bar);
        frames(main.getWindow().getDecorView(), 500);
        ViewPager pager = (ViewPager) main.getLeaderboardFragment().getView().findViewById(R.id.pager);
        // the friends board: no friends yet, an invite instead
        View friends = shown(pager);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.invite_stub).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.listview).getVisibility());
        // the week and month boards
        for (int type = 2; type <= 3; type++) {
            waitForText(page(pager, type), "carl");
            // The first text of a board is a rank, the second the name of the leader.
            assertEquals("carl", texts(page(pager, type)).get(1));
        }

        // false switches without the smooth scroll, so the page is shown at once.
        pager.setCurrentItem(1, false);
        View day = shown(pager);
        waitForText(day, "carl");
        List<String> texts = texts(day);
        assertEquals("1", texts.get(0));
        assertEquals("carl", texts.get(1));
        assertEquals("200 points", texts.get(2));
        // scrolled down: the tenth, then the learner's own row (rank 12, risen from nowhere), then
        // the footer with load more
        assertEquals("12", rankOfTheLearner(day));
        texts = texts(day);
        assertTrue(texts.toString(), texts.contains("lou"));
        assertTrue(texts.toString(), !texts.contains("max"));
        assertEquals(main.getResources().getColor(R.color.easy_green), rankColour(day));
        AppRunner.screenshot(main, new File("target/leaderboard.png"));

        // load more brings the rest
        find(day, R.id.load_more).performClick();
        // rankOfTheLearner settles and scrolls to the end on each round, which lets the next page
        // load.
        for (int i = 0; i < 20 && !texts(day).contains("ned"); i++)
            rankOfTheLearner(day);
        assertTrue(texts(day).contains("max"));

        // ned overtakes the learner; pulling the list down shows the fall
        ned.finishLap(pair, 20);
        ((ListView) day.findViewById(R.id.listview)).setSelection(0);
        texts(day);
        pullDown(day);
        for (int i = 0; i < 20 && !rankOfTheLearner(day).equals("13"); i++)
            AppRunner.settle();
        assertEquals("13", rankOfTheLearner(day));
        assertEquals(main.getResources().getColor(R.color.easy_red), rankColour(day));
        AppRunner.screenshot(main, new File("target/leaderboard-refreshed.png"));

        // carl invites the learner: pulling the friends board down shows the two of them
        others[0].invite("easy", "me@example.org");
        pager.setCurrentItem(0, false);
        pullDown(friends);
        waitForText(friends, "carl");
        assertEquals(View.VISIBLE, friends.findViewById(R.id.listview).getVisibility());
        assertTrue(texts(friends).contains("Me"));
        assertTrue(!texts(friends).contains("dana"));
        // dana invites the learner too: pulled down again, the board shows all three
        others[1].invite("easy", "me@example.org");
        pullDown(friends);
        waitForText(friends, "dana");
        assertTrue(texts(friends).toString(), texts(friends).contains("carl") && texts(friends).contains("Me"));
    }

    /** The page the pager shows. */
    static View shown(ViewPager pager) {
        // The page shown is the child whose left edge equals the pager's scroll.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    /** Scrolls to the end of the board and reads the rank beside the learner's row. */
    static String rankOfTheLearner(View page) {
        AppRunner.settle();
        scrollToEnd(page);
        List<String> texts = texts(page);
        // The rank is the text just before "Me"; there is no row for the learner yet when this
        // gives "".
        return texts.contains("Me") ? texts.get(texts.indexOf("Me") - 1) : "";
    }

    static void signIn(EvneDorActivity main, String email, String password) {
        AppRunner.click(main, R.id.account_bar);
        AppRunner.click(main, R.id.button_ten);
        LoginDialog login = AccountTest.fragment(main, LoginDialog.class);
        ((EditText) login.getDialog().findViewById(R.id.edittext_email)).setText(email);
        ((EditText) login.getDialog().findViewById(R.id.edittext_password)).setText(password);
        login.getDialog().findViewById(R.id.button_submit).performClick();
        AppRunner.follow(main);
    }

    /** The pager's page of the board type (0 friends, 1 day, 2 week, 3 month). */
    static View page(ViewPager pager, int type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
            if (list.getAdapter() != null && ((LeaderboardAdapter) list.getAdapter()).getType() == type)
                return pager.getChildAt(i);
        }
        throw new AssertionError("no board of type " + type);
    }

    /** The colour of the learner's rank, which follows the arrow: green up, red down. */
    static int rankColour(View page) {
        ListView list = (ListView) page.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.username)).getText().toString().equals("Me")) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.position_change).getVisibility());
                return ((TextView) row.findViewById(R.id.position)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no row of the learner");
    }

    /** A finger pulling the top of the list down and letting go. */
    static void pullDown(View page) {
        // The refresh header's animation runs only with real view animations.
        ShadowView.setUseRealViewAnimations(true);
        long time = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y 30 to 810 in steps of 60, each y ms after the touch.
        for (int y = 30; y <= 810; y += 60)
            page.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, x, 810, 0));
        frames(page.getRootView(), 1000);
    }

    /**
     * The display's frames for the given time: the clock moves 16 ms and the window is drawn at
     * that time, which steps the views' animations.
     */
    static void frames(View root, long millis) {
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        for (long time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Views read the drawing time from the attach info, so each frame sets it to the
            // advanced clock.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    static void scrollToEnd(View page) {
        ListView list = (ListView) page.findViewById(R.id.listview);
        // getCount includes the footer, so this selects the last row, the load-more footer.
        list.setSelection(list.getCount() - 1);
        texts(page);
    }

    static View find(View root, int id) {
        List<View> found = new ArrayList<View>();
        CardsUser.find(root, id, found);
        // The pager keeps several pages with the same ids, so the first view on screen is taken.
        for (View view : found)
            if (view.isShown())
                return view;
        throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
    }

    static List<String> texts(View page) {
        // Measuring and laying out at the window's size makes the list build rows for a new
        // selection without waiting for a frame.
        page.getRootView().measure(View.MeasureSpec.makeMeasureSpec(page.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        page.getRootView().layout(0, 0, page.getRootView().getWidth(), page.getRootView().getHeight());
        return AppRunner.visibleTexts(page);
    }

    static void waitForText(View page, String text) {
        for (int i = 0; i < 20 && !texts(page).contains(text); i++)
        assertTrue(text + " not in " + texts(page), texts(page).contains(text));
    }
}
