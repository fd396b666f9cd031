/*
 * Fades the word pages around the current position so the centre item is opaque and its neighbours
 * dim with distance. Pages are found by tag, which PlayerPagerAdapter sets to the adapter index.
 * The centre of the five 0.2-sized pages is the item two past the pager's current item.
 */
package com.evnedor.android.flow.player;

import android.support.v4.view.VerticalViewPager;
import android.support.v4.view.ViewPager;

public class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {
    VerticalViewPager mPager;
    PlayerFragment mFragment;
    PlayerPagerAdapter mAdapter;

    public PlayerPageChangeListener(PlayerFragment fragment, VerticalViewPager pager, PlayerPagerAdapter adapter) {
        mAdapter = adapter;
        mPager = pager;
        mFragment = fragment;
    }

    @Override
    public void onPageScrolled(int num, float delta, int deltaPixels) {
        // Example: with num 3 and delta 0.4, item 5 gets 0.5*0.6+0.5 = 0.8 and item 6 gets
        // 0.5*0.4+0.5 = 0.7, so the two centre candidates cross-fade.
        int index = num + 2;
        float user_factor=0.2f;
        float scroll_factor=0.5f;
        mPager.findViewWithTag(index).setAlpha(scroll_factor*(1-delta)+0.5f);
        if (mPager.findViewWithTag(index+1)!=null)
            mPager.findViewWithTag(index+1).setAlpha(scroll_factor*delta+0.5f);
        if (mPager.findViewWithTag(index+2)!=null)
            mPager.findViewWithTag(index+2).setAlpha(0.3f*delta + 0.2f);
        if (mPager.findViewWithTag(index+3)!=null)
            mPager.findViewWithTag(index+3).setAlpha(user_factor*delta);
        if (mPager.findViewWithTag(index-1)!=null)
            mPager.findViewWithTag(index-1).setAlpha(0.3f*(1-delta)+0.2f);
        if (mPager.findViewWithTag(index-2)!=null)
            mPager.findViewWithTag(index-2).setAlpha(user_factor*(1-delta));
    }

    @Override
    public void onPageSelected(int num) {
        int index = num + 2;
        // Sets the resting pattern: 1 at the centre, 0.5 one step away and 0.2 two steps away.
        mPager.findViewWithTag(index).setAlpha(1);
        if (mPager.findViewWithTag(index+1)!=null)
            mPager.findViewWithTag(index+1).setAlpha(0.5f);
        if (mPager.findViewWithTag(index+2)!=null)
            mPager.findViewWithTag(index+2).setAlpha(0.2f);
        if (mPager.findViewWithTag(index-1)!=null)
            mPager.findViewWithTag(index-1).setAlpha(0.5f);
        if (mPager.findViewWithTag(index-2)!=null)
            mPager.findViewWithTag(index-2).setAlpha(0.2f);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
