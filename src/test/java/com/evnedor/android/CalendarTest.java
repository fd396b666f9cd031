/*
 * Checks the month calendar in the sliding panel that the toolbar's calendar button opens. The
 * test studies a first day under FlowScreen.YESTERDAY_ZONE, then relaunches under
 * FlowScreen.TODAY_ZONE so the app holds two study days. It checks that study-day cells are drawn
 * fully opaque and other cells less so. Tapping a cell that is not a study day leaves the days
 * pager where it is, while tapping day one moves the pager to that day and shows one of its words.
 */
package com.evnedor.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.evnedor.android.database.CacheLayer;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.calendar.CalendarPager;
import com.evnedor.android.flow.calendar.CalendarTextView;
import com.evnedor.android.flow.cardflow.cards.EasyWordSelectCard;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The month calendar in the panel the toolbar opens; tapping a study day opens that day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

    @Test
    public void theCalendarShowsTheStudyDaysAndATapOpensOne() throws Exception {
        // A first day with its words, then the app is opened again on the next date.
        FlowScreen.liveIn(FlowScreen.YESTERDAY_ZONE);
        EvneDorActivity first = AppRunner.firstLaunch();
        FlowScreen.find(first.getWindow().getDecorView(), EasyWordSelectCard.class)
                .findViewById(R.id.button_skip_selection).performClick();
        FlowScreen.frames(first, 500);
        FlowScreen.liveIn(FlowScreen.TODAY_ZONE);
        Activity main = AppRunner.launch();
        FlowScreen.frames(main, 500);
        CacheLayer cache = EvneDorApplication.getCacheLayer();
        // Day numbers start at 1, and getDate returns an int date that is compared with the cells'
        // tags below.
        int dayOne = cache.getDayByDayNumber(1).getDate(), dayTwo = cache.getDayByDayNumber(2).getDate();
        // Pager index 1 is the second day, the one this launch opened on.
        assertEquals(1, FlowScreen.flow(main).getDayPager().getCurrentItem());

        main.findViewById(R.id.toolbar_calendar).performClick();
        FlowScreen.frames(main, 1000);
        SlidingUpPanelLayout panel = FlowScreen.find(main.getWindow().getDecorView(), SlidingUpPanelLayout.class);
        assertTrue(panel.isPanelExpanded());

        // The first month holds day one; study days stand out from the other days of the month.
        CalendarPager calendar = (CalendarPager) main.findViewById(R.id.easy_calendar);
        // Item 0 is the first month, which holds day one; false skips the smooth scroll.
        calendar.setCurrentItem(0, false);
        FlowScreen.frames(main, 300);
        CalendarTextView studyDay = calendar.getCalendarCellForDayDate(dayOne);
        // The cell shows the date's last two decimal digits as a plain number, so a date ending in
        // 07 reads "7".
        assertEquals(String.valueOf(dayOne % 100), studyDay.getText().toString());
        // Alpha 255 means opaque; study days are drawn fully opaque.
        assertEquals(255, Color.alpha(studyDay.getCurrentTextColor()));
        GridView grid = (GridView) studyDay.getParent();
        CalendarTextView otherDay = null;
        // The loop keeps the last cell whose tag is set and is neither study day. Cells with a
        // null tag are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag != null && !tag.equals(dayOne) && !tag.equals(dayTwo))
                otherDay = (CalendarTextView) grid.getChildAt(i);
        }
        // A non-study day is drawn with some transparency.
        assertTrue(Color.alpha(otherDay.getCurrentTextColor()) < 255);
        AppRunner.screenshot(main, new File("target/calendar.png"));

        // A day without study opens nothing; day one opens in the days pager with its words.
        grid.performItemClick(otherDay, grid.getPositionForView(otherDay), 0);
        FlowScreen.frames(main, 800);
        // The pager stays on index 1, so the tap on a day without study opened nothing.
        assertEquals(1, FlowScreen.flow(main).getDayPager().getCurrentItem());
        grid.performItemClick(studyDay, grid.getPositionForView(studyDay), 0);
        FlowScreen.frames(main, 800);
        // Index 0 and current day 1 show that day one's page is now open.
        assertEquals(0, FlowScreen.flow(main).getDayPager().getCurrentItem());
        assertEquals(1, FlowManager.getCurrentDay());
        assertTrue(WordSelectionTest.showsOneOf(FlowScreen.flow(main).getDayManagerForDay(1).getCardFlowPager(),
                cache.getWordsForStudyDay(1)));

        // The drawer toggle here collapses the expanded calendar panel.
        main.findViewById(R.id.toolbar_drawer_toggle).performClick();
        FlowScreen.frames(main, 1000);
        assertFalse(panel.isPanelExpanded());
        AppRunner.screenshot(main, new File("target/calendar-day-one.png"));
    }
}
