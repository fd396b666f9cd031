/*
 * Hosts the brain boost screen: a card pager, a close button and a progress bar.
 * BrainBoostDataSource decides the cards and BrainBoostPagerAdapter builds their views. The data
 * source calls back into the show, hide, lock and unlock methods here as modes and tests change.
 * While started, the fragment listens on the event bus and drops back to the intro mode once no
 * brain boost words remain.
 */
package com.evnedor.android.brainboost;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.eventbus.BrainBoostWordStatusChangedEvent;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.CardFlowPageChangeListener;
import com.evnedor.android.flow.cardflow.CardFlowViewPager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.views.EasyToolbar;
import com.squareup.otto.Subscribe;

public class BrainBoostFragment extends Fragment {

    CardFlowViewPager mCardFlowPager;
    BrainBoostDataSource mDataSource;
    BrainBoostPagerAdapter mCardFlowAdapter;
    BrainBoostProgressBar mProgressBar;
    TextView closeButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brainboost, container, false);

        EasyToolbar toolbar = (EasyToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.initialize();

        mProgressBar = (BrainBoostProgressBar) rootView.findViewById(R.id.progressBar);
        // Starts with the bar compressed and transparent; showProgressBar fades it in only in test
        // mode.
        mProgressBar.compress(1.0f);
        mProgressBar.setAlpha(0);

        closeButton = (TextView) rootView.findViewById(R.id.brainboost_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable after hideCloseButton fades it out, so a zero alpha
                // is treated as hidden and the click is ignored.
                if (v.getAlpha() != 0.0f) {
                    mDataSource.setBrainBoostMode(BrainBoostDataSource.BrainBoostMode.NONE);
                }
            }
        });

        // setBackground exists from API 16 on; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            rootView.setBackgroundDrawable(FlowManager.getPagerBackground());
        } else {
            rootView.setBackground(FlowManager.getPagerBackground());
        }
        CardFlowPageChangeListener listener = new CardFlowPageChangeListener(this);

        mCardFlowPager = (CardFlowViewPager) rootView.findViewById(R.id.pager);

        mCardFlowPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.cardpager_page_margin));
        // Keeps two pages on each side alive, so neighbouring cards exist for the findViewWithTag
        // lookups and next-card links.
        mCardFlowPager.setOffscreenPageLimit(2);

        mCardFlowPager.setOnPageChangeListener(listener);

        // The data source must exist before the adapter, whose constructor reads it through
        // getDataSource; the data source also builds the intro card here.
        mDataSource = new BrainBoostDataSource(getActivity(), this);
        mCardFlowAdapter = new BrainBoostPagerAdapter(getActivity(), this);

        mCardFlowPager.setAdapter(mCardFlowAdapter);

        return rootView;
    }

    public BrainBoostDataSource getDataSource() {
        return mDataSource;
    }

    public CardFlowViewPager getCardFlowPager() {
        return mCardFlowPager;
    }

    public BrainBoostPagerAdapter getCardFlowAdapter() {
        return mCardFlowAdapter;
    }

    @Subscribe
    public void brainBoostWordStatusChanged(BrainBoostWordStatusChangedEvent event) {
        if (BrainBoostWords.getBrainBoostWordsStringSet().size() == 0) {
            if (mDataSource.getBrainBoostMode() != BrainBoostDataSource.BrainBoostMode.NONE) {
                mDataSource.setBrainBoostMode(BrainBoostDataSource.BrainBoostMode.NONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events arrive only while the fragment is started.
        EventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.get().unregister(this);
    }

    /**
     * Returns null when no page view carries the tag pos, or when the lookup throws, because the
     * exception is swallowed.
     */
    public EasyCard getCardAtPosition(int pos) {
        EasyCard card = null;
        try {
            card = (EasyCard) getCardFlowPager().findViewWithTag(pos);
        } catch (Exception e) {

        }

        return card;
    }

    /**
     * Disables scrolling and hides the stub of the card that follows the one at this position, if
     * that card is linked.
     */
    public void lockCardFlowFromPosition(int position) {
        lockCardFlow();

        if (getCardAtPosition(position).getNextCard() != null) {
            getCardAtPosition(position).getNextCard().hideCardStub(true);
        }
    }

    public void lockCardFlow() {
        getCardFlowPager().setScrollingDisabled(true);
    }

    public void unlockCardFlow() {
        getCardFlowPager().setScrollingDisabled(false);
    }

    /**
     * Re-enables scrolling and shows the following card's stub again, undoing
     * lockCardFlowFromPosition.
     */
    public void unlockCardFlowFromCard(EasyCard card) {
        unlockCardFlow();

        if (card.getNextCard() != null) {
            card.getNextCard().showCardStub();
        }
    }

    /**
     * The alpha check avoids starting an animation when the view already has the target alpha.
     */
    public void hideCloseButton() {
        if (closeButton.getAlpha() != 0.0f) {
            closeButton.animate().alpha(0.0f).start();
        }
    }

    public void showCloseButton() {
        if (closeButton.getAlpha() != 1.0f) {
            closeButton.animate().alpha(1.0f).start();
        }
    }

    public void hideProgressBar() {
        if (mProgressBar.getAlpha() != 0) {
            mProgressBar.animate().alpha(0.0f).start();
        }
    }

    public void showProgressBar() {
        if (mProgressBar.getAlpha() != 1) {
            mProgressBar.animate().alpha(1.0f).start();
        }
        // The total is four tests per word, the same figure BrainBoostDataSource uses for
        // mTotalTests.
        mProgressBar.setTotalWordsCount(BrainBoostWords.getBrainBoostWordsStringSet().size() * 4);
    }

    public void setProgressBarProgress(float progress) {
        mProgressBar.setProgress(progress, true);
    }

    public BrainBoostProgressBar getProgressBar() {
        return mProgressBar;
    }
}
