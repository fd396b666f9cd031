/*
 * Shows an intro with add-words and skip buttons, then swaps it for a word-selection pager run by
 * a WordSelectionManager that the card builds and owns. Picks come from the pager's own cards and,
 * over the event bus, from search. When search opens, the card tells it the TODAY selection type
 * and the ids already picked. The card is on the bus only while attached to a window, so search
 * events reach it only then. Completion goes through the manager's overridden
 * wordSelectionFinished, which stores the picked ids before calling the card's own
 * wordSelectionFinished.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.eventbus.SearchOpenedEvent;
import com.evnedor.android.eventbus.SearchWordSelectedEvent;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType;
import com.evnedor.android.eventbus.WordSelectionFinishedEvent;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.datasource.DataSource;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPager;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPagerAdapter;
import com.evnedor.android.flow.cardflow.selectionflow.WordSelectionManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.squareup.otto.Subscribe;

/**
 * Card among the expired cards of today: after its add-words button it shows a word selection for
 * today, like EasyWordSelectCard. The picks wait for a subscription as today's expired words. When
 * the selection is done it tells the data source with EXPIRED_WORD_SELECTION_FINISHED, which takes
 * this card and the cards after it out of the flow.
 */
public class EasyExpiredAddWordsCard extends EasyCard implements EasyWordSelectInterface {

    private CardSelectionPager mSelectionPager;
    /**
     * Built once in initialize; the pager adapter, the search handlers and the skip button all act
     * on this one instance, so its ids are the ones stored when the selection ends.
     */
    private WordSelectionManager mSelectionManager;
    private TextView mSelectedWordsTip;

    public EasyExpiredAddWordsCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
        // Runs right after the superclass constructor, so every view it looks up must already
        // exist by then.
        initialize();
    }

    private void initialize() {
        mSelectedWordsTip = (TextView) findViewById(R.id.card_expired_add_words_tip);
        mSelectionPager = (CardSelectionPager) findViewById(R.id.card_expired_add_words_pager);
        mSelectionManager = new WordSelectionManager(mSelectionPager, this) {
            /**
             * The subscription has ended, so the picks are not scheduled for today: they are
             * kept as today's expired words, which EvneDorActivity.subscriptionStatusChanged
             * schedules once the user subscribes.
             */
            @Override
            public void wordSelectionFinished(boolean fromCard) {
                // The ids are saved first, then the card-level finish sends the analytics, bus and
                // data-source events; fromCard is ignored, so every path ends the same way.
                SettingsManager.setTodayExpiredWords(getContext(), getSelectedWordPairIds());
                EasyExpiredAddWordsCard.this.wordSelectionFinished();
            }
        };
        // ViewPager keeps three pages on each side of the current one built, so nearby selection
        // pages are not rebuilt while scrolling.
        mSelectionPager.setOffscreenPageLimit(3);
        mSelectionPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // The adapter gets the same manager, so picks made on the pager's pages are counted by it.
        mSelectionPager.setAdapter(
                new CardSelectionPagerAdapter(getFlowManager(), getDayManager(), mSelectionPager, mSelectionManager));

        // Fills the tip before any pick, e.g. 0 and the needed count as the two format arguments.
        updateSelectedWordsTip(mSelectionManager.getSelectedWordsCount(), mSelectionManager.getNeededWordCount());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow; Otto rejects unregistering an object
        // that is not registered.
        EventBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.get().unregister(this);
    }

    @Subscribe
    public void wordSelectedFromSearch(SearchWordSelectedEvent event) {
        // Only picks for today are added; a search result of another selection type is not given
        // to the manager.
        if (event.wordSelectionType == SearchWordSelectionType.TODAY) {
            Analytics.event("Selection added word from search", getActivity());
            mSelectionManager.wordSelected(event.word);
        }
        // This runs for any selection type, so coming back from search moves past the search card
        // whether or not a word was added.
        if (mSelectionManager.getCurrentCardType() == CardType.SELECTION_SEARCH) {
            mSelectionManager.scrollToNextCard();
        }
    }

    @Subscribe
    public void searchOpened(SearchOpenedEvent event) {
        // The selection here is always for today.
        EventBus.get().post(new SearchWordSelectionTypeEvent(SearchWordSelectionType.TODAY,
                mSelectionManager.getSelectedWordPairIds()));
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

    @Override
    public boolean shouldSetDefaultLayout() {
        return false;
    }

    @Override
    public boolean defaultBackgroundEnabled() {
        return false;
    }

    @Override
    protected void prepareLayout() {
        // The buttons are wired here rather than in initialize.
        View addWords = findViewById(R.id.card_expired_add_words_button);
        addWords.setOnTouchListener(new EasyAlphaOnTouchListener());
        addWords.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Card Add Words clicked", getContext());
                showSelection();
            }
        });

        View skip = findViewById(R.id.card_expired_add_words_skip);
        skip.setOnTouchListener(new EasyAlphaOnTouchListener());
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Selection clicked autoselect", getContext());
                // Skip is logged as autoselect and left entirely to the manager.
                mSelectionManager.skipWordSelection();
            }
        });
    }

    private void showSelection() {
        // GONE rather than INVISIBLE, so only the shown part takes up space in the card.
        findViewById(R.id.card_expired_add_words_intro).setVisibility(GONE);
        findViewById(R.id.card_expired_add_words_selection).setVisibility(VISIBLE);
        Analytics.event("Card Selection seen", getContext());
        // As in the other selection cards, a flow that starts on the search card moves on by
        // itself.
        if (mSelectionPager.getCurrentItem() == 0 && mSelectionManager.getCurrentCardType() == CardType.SELECTION_SEARCH) {
            mSelectionPager.scrollToNextWithDelay();
        }
    }

    @Override
    public void updateSelectedWordsTip(int selectedWordCount, int neededWordCount) {
        // The two counts are the format arguments, e.g. 3 picked of 5 needed gives the string
        // filled with 3 and 5.
        mSelectedWordsTip.setText(getResources().getString(R.string.card_expired_add_words_picked, selectedWordCount, neededWordCount));
    }

    @Override
    public void wordSelectionFinished() {
        Analytics.event("Selection done", getContext());
        getFlowManager().getToolbar().resetPlayerButton();
        EventBus.get().post(new WordSelectionFinishedEvent());
        // Sent last, after the analytics, toolbar and bus updates, since this event takes the card
        // out of the flow.
        getDayManager().getDataSource().handleEvent(DataSource.DataSourceEvent.EXPIRED_WORD_SELECTION_FINISHED);
    }

    /**
     * The card has no level selectors to update.
     */
    @Override
    public void updateLevels() {
    }

    @Override
    protected int getLayout() {
        return R.layout.card_expired_add_words;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        // No action is run when a flip ends.
        return null;
    }

    @Override
    public void cardShown(boolean fromFlip) {
        // The seen event is sent only while the card pager is visible.
        if (isCardPagerVisible()) {
            Analytics.event("Card Add Words seen", getContext());
        }
    }
}
