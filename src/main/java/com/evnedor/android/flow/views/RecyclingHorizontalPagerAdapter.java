package com.evnedor.android.flow.views;

/**
 * The recycling adapter under the name the horizontal pagers (word selection) use; it works the
 * same for a ViewPager as for the vertical pagers.
 */
public abstract class RecyclingHorizontalPagerAdapter extends RecyclingPagerAdapter {
}
