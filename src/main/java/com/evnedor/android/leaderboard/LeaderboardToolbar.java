/*
 * Toolbar for the leaderboard screen that shows a horizontally scrolling strip of page titles and
 * keeps it in step with the leaderboard pager. initialize pads the strip so that one title sits
 * centred, then builds a fixed-width white TextView for each page. leaderboardPagerScrolled
 * follows the pager's drag offset, and setCurrentLeaderboardPage snaps to a settled page. Title
 * index must equal pager position, since both code paths skip the friends page on the same
 * LocalizationManager.shouldHideFacebook check.
 */
package com.evnedor.android.leaderboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.views.DisablingHorizontalScrollView;
import com.evnedor.android.flow.views.EasyToolbar;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;

import java.util.ArrayList;

public class LeaderboardToolbar extends EasyToolbar {

    private static final int TITLE_WIDTH_DP = 100;
    private static final int TITLE_TEXT_SIZE_DP = 18;

    /**
     * Title views in page order; index i belongs to pager position i.
     */
    private ArrayList<TextView> mLeaderboardTitles;

    /**
     * Last page passed to setCurrentLeaderboardPage.
     */
    private int mCurrentLeaderboardPage;
    private DisablingHorizontalScrollView mTitlesScrollView;

    /**
     * Last scroll x sent to the strip, kept so repeated scroll events with the same offset don't
     * scroll again.
     */
    private int mLastScrollX;

    public LeaderboardToolbar(Context context) {
        super(context, R.layout.toolbar_flow, true);
    }

    public LeaderboardToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaderboardToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();

        mLeaderboardTitles = new ArrayList<TextView>();

        mTitlesScrollView = (DisablingHorizontalScrollView) findViewById(R.id.day_titles_scrollview);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (mTitlesScrollView != null) {
            // Pads both sides by half the space left beside one title: with a 1080 px screen and a
            // 300 px title, each side gets 390 px, so the title scrolled into place sits centred.
            mTitlesScrollView.setPadding((displayMetrics.widthPixels - Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())) / 2, 0, (displayMetrics.widthPixels - Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())) / 2, 0);
        }

        initializeOnClickListeners();
        // One title per page: friends only when the pager has its page (Facebook not hidden).
        initializeLeaderboardTitles();
    }

    /**
     * Function to initialize and maintain the page titles TextViews
     */
    public void initializeLeaderboardTitles() {
        // Clears the list and the strip first, so calling this again rebuilds the titles without
        // duplicates.
        mLeaderboardTitles.clear();
        mTitlesScrollView.removeAllViews();

        if (!LocalizationManager.shouldHideFacebook())
            addLeaderboardTitleTextView(getResources().getString(R.string.leaderboard_title_friends));
        addLeaderboardTitleTextView(getResources().getString(R.string.leaderboard_title_day));
        addLeaderboardTitleTextView(getResources().getString(R.string.leaderboard_title_week));
        addLeaderboardTitleTextView(getResources().getString(R.string.leaderboard_title_month));
    }

    private void addLeaderboardTitleTextView(String text) {
        TextView tv = new TextView(getContext());
        mLeaderboardTitles.add(tv);

        // Every title has the same width, which the centring padding and the scroll offset both
        // rely on.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext()), FrameLayout.LayoutParams.MATCH_PARENT);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(params);
        tv.setText(text);
        tv.setAlpha(1.0f);
        // setTextSize(float) reads the value as scaled pixels (sp).
        tv.setTextSize(TITLE_TEXT_SIZE_DP);

        if (mTitlesScrollView != null) {
            mTitlesScrollView.addView(tv);
        }
    }

    /**
     * Scrolls the strip to match a pager drag: with 300 px titles, a title at left 300 and
     * scrollBy 0.5 give scroll x 300 + 150 = 450.
     */
    public void leaderboardPagerScrolled(float scrollBy, int position){
        int offset = (int)(Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())*scrollBy);
        int newScrollX = mTitlesScrollView.getChildAt(position).getLeft() + offset;
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            mTitlesScrollView.scrollTo(newScrollX);
        }
    }

    public void setCurrentLeaderboardPage(int position) {
        mCurrentLeaderboardPage = position;

        // Jumps straight to the title's left edge, which the side padding places in the centre.
        mTitlesScrollView.scrollTo(mTitlesScrollView.getChildAt(mCurrentLeaderboardPage).getLeft());
    }
}
