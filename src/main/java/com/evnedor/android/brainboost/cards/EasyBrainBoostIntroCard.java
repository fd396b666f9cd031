/*
 * Builds the Brain Boost start card, which offers one of two layouts depending on whether fewer
 * than 10 words have been picked. Buttons on the card switch the data source to word tests or word
 * cards, or open a search dialog for adding or listing words. While the card is attached to a
 * window it listens on the event bus, so each word-status change can cross-fade between the
 * layouts and refresh the count texts. setDataSource must be called before the begin or
 * scroll-cards buttons are clicked.
 */
package com.evnedor.android.brainboost.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.brainboost.BrainBoostDataSource;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.eventbus.BrainBoostWordStatusChangedEvent;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.search.SearchFragment;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.squareup.otto.Subscribe;

public class EasyBrainBoostIntroCard extends EasyCard {
    /**
     * Receives the mode changes from the begin and scroll-cards buttons.
     */
    BrainBoostDataSource mDataSource;
    /**
     * Shown while fewer than 10 words are picked. Its alpha (0 or 1) also records which layout is
     * active for switchLayoutsIfNeeded.
     */
    RelativeLayout mLessWordsLayout;
    RelativeLayout mMoreWordsLayout;


    public void setDataSource(BrainBoostDataSource dataSource) {
        mDataSource = dataSource;
    }

    public EasyBrainBoostIntroCard(Context c) {
        super(c);
    }

    @Override
    public boolean locksNavigation() {
        // Navigation stays free on this card.
        return false;
    }

    @Override
    public void cardShown(boolean fromFlip) {

    }

    @Override
    public boolean shouldSetDefaultLayout() {
        return true;
    }

    @Override
    public boolean defaultBackgroundEnabled() {
        return false;
    }

    /**
     * Registering here and unregistering on detach means word-status events reach this card only
     * while it is on screen, and the bus drops its reference to the card after detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.get().unregister(this);
    }

    /**
     * Otto calls this for each posted BrainBoostWordStatusChangedEvent. The layout switch runs
     * first, and it also refreshes the "contains" text.
     */
    @Subscribe
    public void brainBoostWordStatusChanged(BrainBoostWordStatusChangedEvent event) {
        switchLayoutsIfNeeded();
        updatePickedWordsCountText();
    }

    /**
     * Picks the starting layout with no animation. Visibility and alpha are both set so that
     * switchLayoutsIfNeeded can later read the state from mLessWordsLayout's alpha.
     */
    @Override
    protected void prepareLayout() {
        mLessWordsLayout = (RelativeLayout) findViewById(R.id.less_than_10_words_layout);
        mMoreWordsLayout = (RelativeLayout) findViewById(R.id.more_than_10_words_layout);

        // The same threshold of 10 is used in switchLayoutsIfNeeded and
        // updatePickedWordsCountText, so all three must change together.
        if (BrainBoostWords.getBrainBoostWordsStringSet().size() < 10) {
            mLessWordsLayout.setVisibility(View.VISIBLE);
            mMoreWordsLayout.setVisibility(View.GONE);
            mLessWordsLayout.setAlpha(1);
            mMoreWordsLayout.setAlpha(0);
        } else {
            mLessWordsLayout.setVisibility(View.GONE);
            mMoreWordsLayout.setVisibility(View.VISIBLE);
            mLessWordsLayout.setAlpha(0);
            mMoreWordsLayout.setAlpha(1);
        }

        findViewById(R.id.brainboost_begin_button).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.brainboost_begin_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDataSource.setBrainBoostMode(BrainBoostDataSource.BrainBoostMode.WORD_TESTS);
            }
        });

        findViewById(R.id.brainboost_scroll_cards_button).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.brainboost_scroll_cards_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDataSource.setBrainBoostMode(BrainBoostDataSource.BrainBoostMode.WORD_CARDS);
            }
        });

        // Fills the "contains" string with the current word count and the matching plural of
        // "word". For example, 12 words gives "12" and the many-form plural. TaggedString then
        // builds it with a 48dp absolute size span, where true means the size is in
        // density-independent pixels.
        String str = String.format(getResources().getString(R.string.brainboost_intro_contains),
                String.valueOf(BrainBoostWords.getBrainBoostWordsStringSet().size()),
                getResources().getQuantityString(R.plurals.words_plural, BrainBoostWords.getBrainBoostWordsStringSet().size()));
        SpannableStringBuilder sb = TaggedString.getString(str, new AbsoluteSizeSpan(48, true));
        ((TextView)findViewById(R.id.brainboost_picked_words_count)).setText(sb);

        findViewById(R.id.brainboost_add_words_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two add buttons open the same search dialog in BRAINBOOST selection mode,
                // while the list button uses BRAINBOOST_LIST. Each dialog is shown with an empty
                // tag.
                SearchFragment f = new SearchFragment(SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST);
                f.show(getActivity().getFragmentManager(), "");
            }
        });

        findViewById(R.id.brainboost_add_more_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment f = new SearchFragment(SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST);
                f.show(getActivity().getFragmentManager(), "");
            }
        });

        findViewById(R.id.brainboost_list_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment f = new SearchFragment(SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST_LIST);
                f.show(getActivity().getFragmentManager(), "");
            }
        });

        updatePickedWordsCountText();
    }

    /**
     * Shows how many words are still needed to reach 10. For example, 3 picked words gives
     * quantity 7, and the plural is chosen for 7. At 10 or more picked words the quantity is zero
     * or below.
     */
    private void updatePickedWordsCountText() {
        int quantity = 10 - BrainBoostWords.getBrainBoostWordsStringSet().size();
        ((TextView)findViewById(R.id.pick_10_words)).setText(
                String.format(getResources().getString(R.string.brainboost_intro_pick_words_to_begin),
                        quantity + " " + getResources().getQuantityString(R.plurals.words_plural, quantity))
        );
    }

    /**
     * Cross-fades between layouts only when the word count has crossed the threshold of 10 in the
     * direction opposite to the current layout. Otherwise only the count text is refreshed.
     */
    private void switchLayoutsIfNeeded() {
        // Alpha 0 on the less layout means the more layout is active, so only a drop below 10
        // words needs a switch here.
        if (mLessWordsLayout.getAlpha() == 0) {
            if (BrainBoostWords.getBrainBoostWordsStringSet().size() < 10) {
                // The less layout is made visible at alpha 0 before fading, so it can then fade in
                // where the other one faded out.
                mLessWordsLayout.setVisibility(View.VISIBLE);
                // The fades run one after the other: the old layout fades to 0, and only in that
                // end callback does the new one fade to 1.
                mMoreWordsLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLessWordsLayout.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the fade-in, visibility and alpha are pinned to the same
                                // final state that prepareLayout uses, leaving the hidden layout
                                // GONE.
                                mLessWordsLayout.setVisibility(View.VISIBLE);
                                mMoreWordsLayout.setVisibility(View.GONE);
                                mLessWordsLayout.setAlpha(1);
                                mMoreWordsLayout.setAlpha(0);
                            }
                        }).start();
                    }
                }).start();
            }
        } else {
            // The less layout is active here, so only a rise to 10 or more words needs a switch.
            if (BrainBoostWords.getBrainBoostWordsStringSet().size() >= 10) {
                mMoreWordsLayout.setVisibility(View.VISIBLE);
                mLessWordsLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMoreWordsLayout.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mLessWordsLayout.setVisibility(View.GONE);
                                mMoreWordsLayout.setVisibility(View.VISIBLE);
                                mLessWordsLayout.setAlpha(0);
                                mMoreWordsLayout.setAlpha(1);
                            }
                        }).start();
                    }
                }).start();
            }
        }

        ((TextView)findViewById(R.id.brainboost_picked_words_count)).setText(TaggedString.getString(String.format(getResources().getString(R.string.brainboost_intro_contains),
                String.valueOf(BrainBoostWords.getBrainBoostWordsStringSet().size()),
                getResources().getQuantityString(R.plurals.words_plural, BrainBoostWords.getBrainBoostWordsStringSet().size())), new AbsoluteSizeSpan(48, true)));
    }


    /**
     * No extra action is taken when this card finishes a flip.
     */
    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.card_brainboost_intro;
    }
}
