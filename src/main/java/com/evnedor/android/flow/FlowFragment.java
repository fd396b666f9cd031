/*
 * Hosts the main flow screen: it inflates the sliding-panel layout, refreshes the day cache and
 * hands the layout to a new FlowManager, which then drives days, calendar and toolbar. It also
 * opens the player and search screens as dialog fragments on the activity's fragment manager. The
 * player is built for the day that FlowManager currently holds as selected.
 */
package com.evnedor.android.flow;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.flow.brainwash.BrainwashDialog;
import com.evnedor.android.flow.player.PlayerFragment;
import com.evnedor.android.flow.search.SearchFragment;
import com.evnedor.android.flow.views.FlowToolbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Fragment {@link FlowManager} operates in.
 */
public class FlowFragment extends Fragment {

    private FlowToolbar mToolbar;
    private SlidingUpPanelLayout root;
    private FlowManager mFlowManager;
    private SearchFragment mSearchFragment;
    private PlayerFragment mPlayerFragment;
    public static BrainwashDialog brainwashDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cache is refreshed before FlowManager is built, because FlowManager.initialize reads
        // the months and days from this cache.
        EvneDorApplication.getCacheLayer().updateDaysInfoCache();
        root = (SlidingUpPanelLayout) inflater.inflate(R.layout.fragment_main, container, false);

        FlowToolbar toolbar = (FlowToolbar) root.findViewById(R.id.toolbar);
        toolbar.setFlowFragment(this);
        // The activity cast means this fragment must be attached to an EvneDorActivity; initialize
        // has to follow construction so adapters and listeners are wired before the view is shown.
        mFlowManager = new FlowManager((EvneDorActivity) getActivity(), root);
        mFlowManager.initialize();

        return root;
    }

    public void openPlayer() {
        // The player's day manager is fetched through getDayManagerForDay, which creates and
        // caches it if that day was never loaded.
        mPlayerFragment = new PlayerFragment()
                .setDayManager(mFlowManager.getDayManagerForDay(FlowManager.getCurrentDay())).initialize();
        mPlayerFragment.show(mFlowManager.getActivity().getFragmentManager(),"");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public FlowManager getFlowManager() {
        return mFlowManager;
    }

    /**
     * Returns null until openPlayer has run at least once.
     */
    public PlayerFragment getPlayerFragment() {
        return mPlayerFragment;
    }

    public void openSearch() {
        mSearchFragment = new SearchFragment();
        mSearchFragment.show(mFlowManager.getActivity().getFragmentManager(),"");
    }
}
