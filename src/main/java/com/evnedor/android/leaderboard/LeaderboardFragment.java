/*
 * Builds the leaderboard screen: inflates a layout holding a pager and a custom toolbar, gives the
 * pager a LeaderboardPagerAdapter and the flow background, and links pager scrolling to the
 * toolbar through a LeaderboardPageChangeListener. The toolbar is initialized before anything else
 * uses it, and at the end it is told which page the pager starts on.
 */
package com.evnedor.android.leaderboard;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;

public class LeaderboardFragment extends Fragment {
    private LeaderboardToolbar mToolbar;
    private FrameLayout root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (FrameLayout)inflater.inflate(R.layout.fragment_leaderboard, container, false);
        ViewPager pager = (ViewPager)root.findViewById(R.id.pager);
        LeaderboardToolbar toolbar = (LeaderboardToolbar)root.findViewById(R.id.toolbar);
        toolbar.initialize();
        // Up to three pages on each side of the current one are kept alive, so swiping back does
        // not rebuild their lists.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new LeaderboardPagerAdapter(getActivity(), pager));
        pager.setBackground(FlowManager.getPagerBackground());
        pager.setOnPageChangeListener(new LeaderboardPageChangeListener((LeaderboardToolbar)root.findViewById(R.id.toolbar), pager));
        // This listener removes itself on the first pre-draw pass and lets the draw go ahead; it
        // changes nothing else.
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // Syncs the toolbar with the pager's starting page, since no page-change callback has
        // fired yet.
        toolbar.setCurrentLeaderboardPage(pager.getCurrentItem());
        return root;
    }
}
