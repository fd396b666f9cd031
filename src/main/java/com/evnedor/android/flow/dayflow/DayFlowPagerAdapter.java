package com.evnedor.android.flow.dayflow;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.CardFlowViewPager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.views.EasyProgressBar;

/**
 * One page per study day (position 0 is day 1, the last page is tomorrow): a frame holding that
 * day's card pager, under the day's progress bar at the top. The pager and the bar belong to the
 * day's DayManager and live on when their page is dropped.
 */
public class DayFlowPagerAdapter extends PagerAdapter {

    private final EvneDorActivity mActivity;
    private final FlowManager mFlowManager;

    public DayFlowPagerAdapter(EvneDorActivity activity, FlowManager flowManager) {
        mActivity = activity;
        mFlowManager = flowManager;
    }

    @Override
    public int getCount() {
        return mFlowManager.getDaysCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions count from 0 and days from 1: position 0 asks for day 1.
        DayManager dayManager = mFlowManager.getDayManagerForDay(position + 1);
        FrameLayout page = new FrameLayout(mActivity);

        CardFlowViewPager cardPager = dayManager.getCardFlowPager();
        // A view can have only one parent. The pager may still sit in a page built earlier for
        // this day, and addView would throw IllegalStateException.
        detach(cardPager);
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // This pushes the card pager down by the bar's height, so the bar on top does not cover
        // its first rows.
        pagerParams.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.progressbar_height);
        page.addView(cardPager, pagerParams);

        // The bar sets its own layout params: full width, its height, at the top.
        EasyProgressBar progressBar = dayManager.getProgressBar();
        // Added after the pager, so the bar is drawn above it.
        detach(progressBar);
        page.addView(progressBar);

        container.addView(page);
        return page;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup page = (ViewGroup) object;
        container.removeView(page);
        // Emptying the dropped frame frees the day's pager and bar to go into a new page. The
        // frame itself is not reused.
        page.removeAllViews();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Day managers are dropped and made anew when the days change, so every page is rebuilt. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
