/*
 * Displays one search result row: the original word, its main translation and an action button
 * whose look, text and click behaviour depend on the owning SearchFragment's selection type and on
 * the word's state. The fragment must be attached with setFragment before setWord, because setWord
 * runs refresh at once and refresh reads the fragment's mWordSelectionType. Clicks either remove
 * or add the word through BrainBoostWords, or hand the word to the fragment's addWord. Some click
 * handlers then make the fragment or its adapter rebuild the list, which sets the word on rows
 * again.
 */
package com.evnedor.android.flow.search;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent;
import com.evnedor.android.inner.Assistant;

public class SearchItemView extends RelativeLayout {

    /**
     * Read on every refresh and inside the click handlers, so it has to be set before the first
     * setWord call.
     */
    SearchFragment mFragment;

    private Word mWord;

    TextView orig;
    TextView trans;
    TextView learnButton;

	public SearchItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize();
	}

	public SearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SearchItemView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this row, which is why
	 * findViewById on this view can find the three text views right after. The row gets 3dp of top
	 * padding and 5dp of bottom padding.
	 */
	private void initialize() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.search_list_item_view, this, true);

        orig = (TextView) findViewById(R.id.text_orig);
        trans = (TextView) findViewById(R.id.text_trans);
        learnButton = (TextView) findViewById(R.id.learn_button);
        this.setPadding(0, Assistant.getPixelsFromDp(3, getContext()), 0,
                Assistant.getPixelsFromDp(5, getContext()));
	}

    /**
     * Picks exactly one of three button states, checked in order: remove from the BrainBoost list,
     * plain "already in calendar" label, or the add and already-added states. The earlier checks
     * win, so a BRAINBOOST_LIST row never reaches the added test.
     */
    private void refresh() {
        orig.setText(mWord.original);
        trans.setText(mWord.mainTranslation);

        if (mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST_LIST) {
            learnButton.setPadding(Assistant.getPixelsFromDp(15, getContext()),
                    Assistant.getPixelsFromDp(6, getContext()), Assistant.getPixelsFromDp(15, getContext()),
                    Assistant.getPixelsFromDp(6, getContext()));
            learnButton.setText(getResources().getString(R.string.brainboost_remove));
            learnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showResults("") asks the fragment to reload the results, so the removed word
                    // drops out of the list.
                    BrainBoostWords.removeBrainBoostWord(mWord.wordPairId);
                    mFragment.showResults("");
                }
            });
        } else if (mWord.id != 0
                && mFragment.mWordSelectionType != SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST) {
            // View.setBackground only exists from API 16, so older devices clear the background
            // through the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                learnButton.setBackground(null);
            } else {
                learnButton.setBackgroundDrawable(null);
            }
            learnButton.setTextColor(getResources().getColor(R.color.easy_black));
            learnButton.setText(getResources().getString(R.string.search_already_in_calendar));
            // Clearing the listener replaces any handler set by an earlier refresh of this same
            // view, so the label does nothing when tapped.
            learnButton.setOnClickListener(null);
            learnButton.setPadding(0,0,0,0);
        } else {
            // An added word gets a grey, inert button. Its text is chosen only for TODAY,
            // BRAINBOOST, TOMORROW and LATER; any other type leaves whatever text the view already
            // held.
            if (mWord.isAdded()) {
                if (mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.TODAY
                        || mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST) {
                    learnButton.setText(getResources()
                            .getString(R.string.search_already_added_today_listview_text));
                } else if (mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.TOMORROW
                        || mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.LATER) {
                    learnButton.setText(getResources().getString(R.string.search_already_added_listview_text));
                }
                learnButton.setBackgroundResource(R.drawable.card_completed_gray_button);
                learnButton.setPadding(Assistant.getPixelsFromDp(10, getContext()),
                        Assistant.getPixelsFromDp(3, getContext()), Assistant.getPixelsFromDp(10, getContext()),
                        Assistant.getPixelsFromDp(3, getContext()));
                learnButton.setTextColor(getResources().getColor(R.color.easy_white));
                learnButton.setOnClickListener(null);
            } else {
                learnButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler removes itself on the first tap, so quick repeated taps
                        // cannot add the word twice.
                        view.setOnClickListener(null);
                        // Outside BRAINBOOST the fragment records the word and adds it. In
                        // BRAINBOOST the word is marked added locally and stored, and
                        // notifyDataSetChanged makes the adapter rebind rows, so this row
                        // refreshes into the grey added state.
                        if (mFragment.mWordSelectionType != SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST) {
                            mFragment.setCurrentShownWord(mWord);
                            mFragment.addWord(false);
                        } else {
                            mWord.setAdded(true);
                            BrainBoostWords.addBrainBoostWord(mWord.wordPairId);
                            mFragment.searchAdapter.notifyDataSetChanged();
                        }
                    }
                });
                learnButton.setTextColor(getResources().getColor(R.color.easy_white));
                learnButton.setBackgroundResource(R.drawable.card_blue_button);
                learnButton.setPadding(Assistant.getPixelsFromDp(15, getContext()),
                        Assistant.getPixelsFromDp(3, getContext()), Assistant.getPixelsFromDp(15, getContext()),
                        Assistant.getPixelsFromDp(3, getContext()));

                // The label follows the selection type. Types other than TODAY, TOMORROW and
                // BRAINBOOST fall to "learn later". BRAINBOOST also gets 6dp vertical padding,
                // which overrides the 3dp set just above.
                if (mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.TODAY) {
                    learnButton.setText(getResources().getString(R.string.search_learn_today));
                } else if (mFragment.mWordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.TOMORROW) {
                    learnButton.setText(getResources().getString(R.string.search_learn_tomorrow));
                } else if (mFragment.mWordSelectionType != SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST) {
                    learnButton.setText(getResources().getString(R.string.search_learn_later));
                } else {
                    learnButton.setPadding(Assistant.getPixelsFromDp(15, getContext()),
                            Assistant.getPixelsFromDp(6, getContext()), Assistant.getPixelsFromDp(15, getContext()),
                            Assistant.getPixelsFromDp(6, getContext()));
                    learnButton.setText(getResources().getString(R.string.brainboost_add));
                }
            }
        }
	}

    /**
     * Stores the word and redraws the row at once, so mFragment must already be set.
     */
    public void setWord(Word word) {
        mWord = word;
        refresh();
    }

    public void setFragment(SearchFragment searchFragment) {
        mFragment = searchFragment;
    }
}
