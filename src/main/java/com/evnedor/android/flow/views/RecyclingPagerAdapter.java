package com.evnedor.android.flow.views;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that builds its pages from getView, like a list adapter: a page the pager drops is
 * kept and handed back as convertView for the next page it asks for, preferring the view that last
 * showed the same position. getItemPosition answers POSITION_NONE, so notifyDataSetChanged binds
 * every page again through getView.
 *
 * getView may return null when there is nothing to show at a position; the page then stays empty.
 * Tags set in getView stay on the views, so pages can be found with findViewWithTag.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** Dropped page views by the position they last showed. */
    private final SparseArray<View> mScrap = new SparseArray<View>();

    /**
     * @param convertView a dropped page to reuse, or null
     * @return the page view for position, or null for an empty page
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        int index = mScrap.indexOfKey(position);
        // With no scrap kept for this position, the last entry is taken. SparseArray sorts its
        // keys, so with scrap at 0 and 4, asking for 2 gets the view of 4.
        if (index < 0 && mScrap.size() > 0) {
            index = mScrap.size() - 1;
        }
        if (index >= 0) {
            convertView = mScrap.valueAt(index);
            // Removed from scrap so the same view is never handed out twice.
            mScrap.removeAt(index);
        }

        View view = getView(position, convertView, container);
        if (view == null) {
            // An empty page: the pager keeps this object, and no view belongs to it.
            return new Object();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Empty pages are plain Objects, with nothing to remove or keep.
        if (object instanceof View) {
            View view = (View) object;
            container.removeView(view);
            // A view already kept for this position is replaced and no longer held here.
            mScrap.put(position, view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
