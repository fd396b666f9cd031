/*
 * Lets a pull-to-refresh gesture start only when the list with id listview is scrolled fully to
 * the top, by overriding the check the swipe layout uses to decide whether its child can still
 * scroll up.
 */
package com.evnedor.android.leaderboard;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evnedor.android.R;

public class EasySwipeRefreshLayout extends SwipeRefreshLayout {
    public EasySwipeRefreshLayout(Context context) {
        super(context);
    }

    public EasySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        int top = 0;
        if (((ListView)findViewById(R.id.listview)).getChildCount() != 0) {
            top = ((ListView) findViewById(R.id.listview)).getChildAt(0).getTop();
        }
        // The list counts as scrollable when a row past index 0 is first visible, or when row 0's
        // top is not 0 (e.g. -12 after a small scroll); an empty list keeps top at 0.
        return ((ListView)findViewById(R.id.listview)).getFirstVisiblePosition() != 0 || top != 0;
    }
}
