/*
 * Coordinates the horizontal day pager, the sliding calendar panel and the toolbar of the
 * study-day flow. The constructor only looks up views and builds adapters; initialize must run
 * next to attach adapters and listeners, and on the first pre-draw it restores the last selected
 * day. Day managers are created lazily from the cache layer on request and kept in a sparse array
 * keyed by day number until reinitializeDays clears them. The current day number is static, so
 * every instance shares it and it outlives the fragment. Pager item index is day number minus one,
 * and the pager holds one page more than the cached days.
 */
package com.evnedor.android.flow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.flow.calendar.CalendarPager;
import com.evnedor.android.flow.calendar.CalendarPagerAdapter;
import com.evnedor.android.flow.calendar.EasyDayGridAdapter;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.dayflow.DayFlowPageChangeListener;
import com.evnedor.android.flow.dayflow.DayFlowPagerAdapter;
import com.evnedor.android.flow.views.DisablingViewPager;
import com.evnedor.android.flow.views.EasyProgressBar;
import com.evnedor.android.flow.views.FlowToolbar;
import com.evnedor.android.flow.views.InterceptingRelativeLayout;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.subscription.SubscriptionManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * This class is responsible for day switching and card flow management.
 */
public class FlowManager {

    public enum CardEvent{
        DAY_COMPLETED
    }

    /**
     * Zero means no day has been selected yet in this process; setLastShownCurrentDay relies on
     * that to decide between today and a restored day.
     */
    private static int mCurrentDay = 0;

    private final DisablingViewPager mDayFlowPager;
    private final DayFlowPagerAdapter mDayFlowPagerAdapter;
    private final FlowToolbar mToolbar;
    private final InterceptingRelativeLayout mMainContent;
    private final SlidingUpPanelLayout mSlidingToolbar;
    private final CalendarPager mCalendarPager;
    private final CalendarPagerAdapter mCalendarAdapter;
    private final EvneDorActivity mActivity;
    /**
     * Lazily filled cache of day managers keyed by day number; SparseArray keeps keys ascending,
     * so index order is day order in the scans below.
     */
    private SparseArray<DayManager> mDayManagers;
    /**
     * Stored by setTranslationsEnabled and read back through isTranslationsHidden when card
     * adapters rebind.
     */
    private boolean mTranslationsHidden = false;

    public DisablingViewPager getDayPager(){
        return mDayFlowPager;
    }

    public EasyDayGridAdapter getDayGridAdapterForDay(int yearMonth){
        return mCalendarAdapter.getDayGridAdapterForYearMonth(yearMonth);
    }

    /**
     * mActivity is assigned first because getActivity is used a few lines later to build the
     * calendar adapter.
     */
    public FlowManager(final EvneDorActivity activity, SlidingUpPanelLayout root){
        mActivity = activity;
        mToolbar = (FlowToolbar) root.findViewById(R.id.toolbar);
        mMainContent = (InterceptingRelativeLayout) root.findViewById(R.id.main_content);
        mSlidingToolbar = root;
        mCalendarPager = (CalendarPager) root.findViewById(R.id.easy_calendar);
        mCalendarAdapter = new CalendarPagerAdapter(getActivity(), this);

        mDayFlowPager = (DisablingViewPager) root.findViewById(R.id.pager);
        mDayFlowPagerAdapter = new DayFlowPagerAdapter(mActivity, this);

        mDayManagers = new SparseArray<>();

        mDayFlowPager.setBackgroundDrawable(getPagerBackground());//gradient background

    }

    /**
     * Must be called once after construction, before any day selection, since it attaches both
     * adapters and the page-change listener.
     */
    public void initialize(){
        // calendar
        mCalendarAdapter.setMonths(EvneDorApplication.getCacheLayer().getMonthsInfoAsSortedArray());
        // The listener removes itself so it fires only once; by the first pre-draw the views are
        // laid out, so the toolbar can measure itself before the last shown day is selected.
        mDayFlowPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mDayFlowPager.getViewTreeObserver().removeOnPreDrawListener(this);
                mToolbar.preDrawInitialize();
                setLastShownCurrentDay();
                return true;
            }
        });
        mSlidingToolbar.setCoveredFadeColor(0);
        mSlidingToolbar.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // The toggle rotation follows slideOffset linearly, so a half-open panel (0.5) gives
            // 45 degrees and a fully open one gives 90.
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // rotate the drawer toggle along with the panel
                getToolbar().findViewById(R.id.toolbar_drawer_toggle).setRotation( 90 * slideOffset);
            }

            // When the calendar closes, the toggle goes back to opening and closing the navigation
            // drawer, toolbar buttons are re-enabled and the content stops intercepting touches.
            @Override
            public void onPanelCollapsed(View panel) {
                // 0: drawer unlocked
                mActivity.getNavigationDrawer().setDrawerLockMode(0);
                getToolbar().findViewById(R.id.toolbar_drawer_toggle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.getNavigationDrawer().isDrawerOpen(mActivity.getSlidingMenu())) {
                            mActivity.getNavigationDrawer().closeDrawers();
                        } else {
                            mActivity.getNavigationDrawer().openDrawer(mActivity.getSlidingMenu());
                        }
                    }
                });
                getToolbar().setButtonsDisabled(false, false);
                mMainContent.setOnTouchListener(null);

            }

            // While the calendar is open, the drawer is locked, the toggle only collapses the
            // panel and the toolbar buttons are disabled.
            @Override
            public void onPanelExpanded(View panel) {
                Analytics.easyEvent("CLNDOPEN", getActivity());
                // 1: drawer locked closed
                mActivity.getNavigationDrawer().setDrawerLockMode(1);
                getToolbar().findViewById(R.id.toolbar_drawer_toggle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSlidingToolbar.collapsePanel();
                    }
                });
                getToolbar().setButtonsDisabled(true, false);
                // Any touch on the main content collapses the panel and is consumed by returning
                // true, so cards underneath do not react to it.
                mMainContent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mSlidingToolbar.collapsePanel();
                        return true;
                    }
                });

            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
        mCalendarPager.setAdapter(mCalendarAdapter);
        // Starts the calendar on its last month page, count minus one.
        mCalendarPager.setCurrentItem(mCalendarAdapter.getCount() - 1);

        mToolbar.setPager(mDayFlowPager);
        mToolbar.setManager(this);
        mToolbar.initialize();

        mDayFlowPager.setAdapter(mDayFlowPagerAdapter);
        mDayFlowPager.setManager(this);
        mDayFlowPager.setOnPageChangeListener(new DayFlowPageChangeListener(this));
    }
    public FlowToolbar getToolbar() {
        return mToolbar;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Builds a manager on first request: from cached day info if present, otherwise from a fresh
     * DayInfo with just the number. The third argument marks tomorrow, i.e. one past the cached
     * day quantity; with 10 days cached, day 11 is tomorrow. Returns null if nothing ends up
     * stored under dayNumber.
     */
    public DayManager getDayManagerForDay(int dayNumber) {
        if(mDayManagers == null){
            mDayManagers = new SparseArray<>();
        }

        if(mDayManagers.get(dayNumber) == null){
            DayInfo dayInfo = EvneDorApplication.getCacheLayer().getDayByDayNumber(dayNumber);
            if(dayInfo == null) {
                mDayManagers.put(dayNumber, new DayManager(this, new DayInfo(dayNumber), dayNumber == EvneDorApplication.getCacheLayer().getDaysQuantity() + 1));
            } else {
                // Cached days are stored under their own study day number, while the lookup below
                // uses dayNumber.
                mDayManagers.put(dayInfo.getStudyDayNumber(), new DayManager(this, dayInfo, dayNumber == EvneDorApplication.getCacheLayer().getDaysQuantity() + 1));
            }
        }

        return mDayManagers.get(dayNumber, null);
    }

    /**
     * TABS SECTION
     */
    public void hideTabbar() {
        if(mToolbar == null || mToolbar.isCompressed()) return;

        mToolbar.hide(true);
        mDayFlowPager.setScrollingDisabled(true);
    }
    public void showTabbar(){
        if(mToolbar == null) return;
        if(!mToolbar.isCompressed()) return;

        mToolbar.show(true, null);
        mDayFlowPager.setScrollingDisabled(false);
    }
    public void compressProgressBar(float coefficient) {
        // Uses the current day's manager, creating it if it was not loaded yet.
        DayManager dm = getDayManagerForDay(mCurrentDay);
        final EasyProgressBar pb = dm.getProgressBar();

        pb.compress(coefficient);
    }

    /**
     * Scrolls view group under pager if needed.
     * @param scrollingCoefficient is relative progress of scrolling
     * @param targetPageNumber is next page number in direction to which animation is scrolling by
     */
    public void dayPagerScrolled(float scrollingCoefficient, int targetPageNumber) {
        mToolbar.scrollDaysBy(scrollingCoefficient, targetPageNumber);
    }
    /**
     * Pager item is dayNumber minus one, so day 1 is page 0. If the toolbar is compressed on the
     * main screen, it is expanded first and the page switches only when that animation ends.
     */
    public void selectDay(final int newDayNumber, final boolean smooth) {
        if(mToolbar.isCompressed() && EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.MAIN){
            mToolbar.show(true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDayFlowPager.setCurrentItem(newDayNumber - 1, smooth);
                }
            });
        } else {
            mDayFlowPager.setCurrentItem(newDayNumber - 1, smooth);
        }

    }
    /**
     * Clears the selection mark on the old day's calendar cell before updating mCurrentDay, then
     * marks the new day's cell; cells not present in the calendar are skipped.
     */
    public void setCurrentDayInCalendar(int newDayNumber) {
        int dayDate = EvneDorApplication.getCacheLayer().getDayDateByNumber(
                mCurrentDay
        );
        if(mCalendarPager.getCalendarCellForDayDate(dayDate) != null) {
            mCalendarPager.getCalendarCellForDayDate(dayDate).setCurrentlySelected(false);
        }

        mCurrentDay = newDayNumber;
        dayDate = EvneDorApplication.getCacheLayer().getDayDateByNumber(mCurrentDay);
        if(mCalendarPager.getCalendarCellForDayDate(dayDate) != null) {
            mCalendarPager.getCalendarCellForDayDate(dayDate).setCurrentlySelected(true);
        }

    }
    public static int getCurrentDay() {
        return mCurrentDay;
    }
    public static void setCurrentDay(int currentDay) {
        mCurrentDay = currentDay;
    }
    /**
     * Passes the pager's zero-based item index, not the day number.
     */
    public void dayPagerScrolled(){
        mToolbar.setCurrentDay(mDayFlowPager.getCurrentItem());
    }
    public boolean isTabbarCompressed() {
        return mToolbar.isCompressed();
    }

    /**
     * The shader factory builds the gradient from the drawable's current width on every resize, so
     * the five colour stops at 0, 18, 45, 72 and 100 percent always span exactly the full width.
     */
    public static PaintDrawable getPagerBackground(){
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(0, 0, width, 0,
                    new int[] {
                        Color.parseColor("#eed7fe"),
                        Color.parseColor("#ddd6ff"),
                        Color.parseColor("#dcddff"),
                        Color.parseColor("#cfe4ff"),
                        Color.parseColor("#d5ecfe")
                    }
                   ,
                   new float[] { 0, 0.18f, 0.45f, 0.72f, 1 }, Shader.TileMode.REPEAT);
               return lg;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        return p;
    }
    /**
     * A completed day is forwarded to the previous day's manager, e.g. an event from day 5 goes to
     * day 4; a null manager is ignored.
     */
    public void handleFirstCardRelatedEvent(CardEvent event, int sourceDayNumber) {
        int neededDay;
        switch (event) {
            case DAY_COMPLETED:
                neededDay = sourceDayNumber - 1;
                break;
            default:
                neededDay = sourceDayNumber - 1;
                break;
        }

        DayManager dayManager = getDayManagerForDay(neededDay);

        if(dayManager != null){
            dayManager.handleFirstCardRelatedEvent(event);
        }
    }
    public void setTomorrow() {
        // The pager holds every loaded day plus tomorrow, so its day count equals tomorrow's day
        // number.
        selectDay(getDaysCount(), false);
    }
    /**
     * Counts loaded managers in ascending key order over the first countDaysUntilThisDay minus one
     * entries, skipping days whose tests are finished and tomorrow. With 5 loaded managers and an
     * argument of 5, indices 0 to 3 are checked. The argument must not exceed the loaded count
     * plus one.
     */
    public int getDaysWithTestsCount(int countDaysUntilThisDay) {
        DayManager dayManager;
        int count = 0;
        for(int i = 0; i < countDaysUntilThisDay - 1; i++){
            int key = mDayManagers.keyAt(i);
            dayManager = mDayManagers.get(key);

            if(dayManager.areTestsFinished() || dayManager.isTomorrow()) continue;

            count++;
        }

        return count;
    }

    public EasyCard getCurrentCard() {
        return getDayManagerForDay(mCurrentDay).getCurrentCard();
    }

    /**
     * A non-zero static day means a day was selected earlier, for example before the fragment was
     * recreated, so that day is restored instead of jumping to today.
     */
    private void setLastShownCurrentDay(){
        if(mCurrentDay == 0){
            setToday();
        } else {
            selectDay(mCurrentDay, false);
        }
    }

    /**
     * On the very first selection when today is day 1, no page switch is made and only the current
     * card is marked as shown; a null card here is reported rather than thrown. In every other
     * case today becomes current and is selected.
     */
    public void setToday() {
        int todayDayNumber = Assistant.getStudyDayNumberForCurrentLanguage(getActivity());
        if(mCurrentDay == 0 && (todayDayNumber == 1)){
            mCurrentDay = todayDayNumber;
            try {
                getCurrentCard().cardShown(false);
            } catch(NullPointerException ni) {
                EasyAppStateManager.addCrashlyticsFlowInfo(this);
                EasyAppStateManager.sendCrashlyticsReport(ni, getActivity());
            }
        } else {
            mCurrentDay = todayDayNumber;
            selectDay(todayDayNumber, false);
        }
    }

    /**
     * One more than the cached days, for tomorrow's page.
     */
    public int getDaysCount() {
        return EvneDorApplication.getCacheLayer().getDayCount() + 1;
    }

    /**
     * Passing the full size excludes the highest-keyed manager from the count.
     */
    public int getDaysWithTestsCount(){
        return getDaysWithTestsCount(mDayManagers.size());
    }

    public boolean areTestsAvailable(int currentDayNumber){
        return (getDaysWithTestsCount() != 0);
    }

    /**
     * Walks loaded managers backwards from index beforeThisDay minus two, so for 5 it checks
     * indices 3 down to 0, and returns the first day with unfinished tests that is not tomorrow,
     * or -1.
     */
    public int getLatestDayWithTestsBeforeDay(int beforeThisDay) {
        DayManager dayManager;
        for(int i = beforeThisDay - 2; i >= 0; i--){
            int key = mDayManagers.keyAt(i);
            dayManager = mDayManagers.get(key);

            if(dayManager.areTestsFinished() || dayManager.isTomorrow()) continue;

            return mDayManagers.get(key).getDayNumber();
        }

        return -1;
    }
    /**
     * Scans from the highest day down and returns the first day with unfinished tests that is not
     * tomorrow, has words unless it is today, and is not today without an active subscription; -1
     * if none match.
     */
    public int getLatestDayWithTests() {
        DayManager dayManager;
        for(int i = mDayManagers.size() - 1; i >= 0; i--){
            int key = mDayManagers.keyAt(i);
            dayManager = mDayManagers.get(key);

            if(dayManager.areTestsFinished() || dayManager.isTomorrow()) continue;
            if(dayManager.getDataSource().getTotalWordsCount() == 0 && !dayManager.isToday()) continue;
            if(!SubscriptionManager.isSubscriptionActive(getActivity()) && dayManager.isToday()) continue;

            return mDayManagers.get(key).getDayNumber();
        }

        return -1;
    }

    /**
     * Today is taken as the second-highest loaded day because tomorrow is always the highest;
     * fewer than two managers means today is not loaded and nothing happens.
     */
    public void reinitializeToday() {
        if(mDayManagers.size() < 2) return;

        DayManager manager = mDayManagers.get(mDayManagers.keyAt(mDayManagers.size() -2));
        manager.reinitializeDay();
    }
    /**
     * Tomorrow is the highest loaded day; with no managers nothing happens.
     */
    public void reinitializeTomorrow() {
        if(mDayManagers.size() < 1) return;

        DayManager manager = mDayManagers.get(mDayManagers.keyAt(mDayManagers.size() -1));
        manager.reinitializeDay();
    }

    public void reinitializeTodayAndTomorrow() {
        reinitializeToday();
        reinitializeTomorrow();
    }

    /**
     * Clears and recalculates existing days.
     */
    public void reinitializeDays() {
        System.out.println("E10EH: Reinitialize days");
        EvneDorApplication.getCacheLayer().updateDaysInfoCache();
        invalidateDayManagers();
        mCalendarAdapter.setMonths(EvneDorApplication.getCacheLayer().getMonthsInfoAsSortedArray());
        mCalendarAdapter.notifyDataSetChanged();
        mCalendarPager.setCurrentItem(mCalendarAdapter.getCount() - 1);
        mDayFlowPagerAdapter.notifyDataSetChanged();
        mToolbar.initializeDayTitles();
    }

    private void invalidateDayManagers() {
        mDayManagers.clear();
    }

    /**
     * Only the current day and its loaded neighbours are notified, since those are the pages the
     * pager can show without rebuilding; the current day's manager must already exist.
     */
    public void setTranslationsEnabled(boolean enable) {
        Analytics.event("Translation visibility switched", getActivity());
        mTranslationsHidden = enable;
        mDayManagers.get(getCurrentDay()).getCardFlowPagerAdapter()
                .notifyDataSetChanged();
        if (mDayManagers.get(getCurrentDay() - 1) != null) {
            mDayManagers.get(getCurrentDay() - 1).getCardFlowPagerAdapter()
                    .notifyDataSetChanged();
        }
        if (mDayManagers.get(getCurrentDay() + 1) != null) {
            mDayManagers.get(getCurrentDay() + 1).getCardFlowPagerAdapter()
                    .notifyDataSetChanged();
        }
    }

    public boolean isTranslationsHidden() {
        return mTranslationsHidden;
    }
}
