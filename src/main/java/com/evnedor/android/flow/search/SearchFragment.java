/*
 * Full-screen search dialog where the user finds words and adds them to a learning list. Typed
 * text runs a query through the cache layer. Tapping a result flips the container from the list to
 * a word card, and the card's button adds the word. The selection type picks which query runs,
 * what the add button says and where an added word goes. In TOMORROW mode the type switches to
 * LATER once the selected count reaches the per-day amount. Bus events received between onStart
 * and onStop can change the type, refresh the BrainBoost list or close the dialog.
 */
package com.evnedor.android.flow.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.database.FutureWords;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.eventbus.BrainBoostWordStatusChangedEvent;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.eventbus.SearchOpenedEvent;
import com.evnedor.android.eventbus.SearchWordSelectedEvent;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent;
import com.evnedor.android.eventbus.WordSelectionFinishedEvent;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;

import static com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST;
import static com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType.BRAINBOOST_LIST;
import static com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType.LATER;
import static com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType.TODAY;
import static com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType.TOMORROW;

public class SearchFragment extends DialogFragment {
    /**
     * Current mode; it can change after creation, through the word cap or through a bus event.
     */
    SearchWordSelectionTypeEvent.SearchWordSelectionType mWordSelectionType;
    TextView learnTomorrow;
    ListView resultsListView;
    ViewGroup rootView;
    TextView closeButton;
    TextView backToSearch;
    SearchAdapter searchAdapter;
    LinearLayout baseLayout;
    LinearLayout contentLayout;
    EasyWordTestCard currentWordCard;
    EditText editText;
    /**
     * Ids of words already chosen in this session, kept as Long; showResults uses them to mark
     * rows as added.
     */
    ArrayList<Long> mSelectedWordsPairIds;
    SearchFrameLayout flipContainer;
    /**
     * The word that addWord acts on; it must be set before addWord runs or the call fails on null.
     */
    Word mCurrentShownWord;
    TextView totalWords;

    /**
     * These indexes match the order inside flipContainer: the search view first, then at most one
     * word card.
     */
    public static final int SEARCH_CHILD_INDEX = 0;
    public static final int WORD_CHILD_INDEX = 1;

    public SearchFragment() {
        this.mWordSelectionType = TOMORROW;
    }

    @SuppressLint("ValidFragment")
    public SearchFragment(SearchWordSelectionTypeEvent.SearchWordSelectionType mWordSelectionType) {
        this.mWordSelectionType = mWordSelectionType;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration sits in onStart and onStop, so events only arrive while the dialog is
        // visible.
        EventBus.get().register(this);
        EventBus.get().post(new SearchOpenedEvent());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.get().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts with an empty selection, so the size check below works even when the type is not
        // TOMORROW.
        mSelectedWordsPairIds = new ArrayList<Long>();

        Analytics.event("Search opened", getActivity());

        if (mWordSelectionType == TOMORROW) {
            mSelectedWordsPairIds = FutureWords.getCompleteFutureWordsList(getActivity());
        }
        // Example: with 10 words per day and 10 already queued for tomorrow, new picks go to LATER
        // instead.
        if (mSelectedWordsPairIds.size() >= SettingsManager.getWordsPerDayAmount(getActivity())) {
            mWordSelectionType = LATER;
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setSoftInputMode(0x24);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setupLayout must run before setupListView and before the checks below, because it fills
        // the view fields they use.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.search_layout, null, false);
        setupLayout();
        setupListView();

        if (mWordSelectionType != BRAINBOOST) {
            rootView.findViewById(R.id.brainboost_search_hint).setVisibility(View.GONE);
        }

        if (mWordSelectionType == BRAINBOOST_LIST) {
            rootView.findViewById(R.id.search_view_edittext).setVisibility(View.GONE);

            totalWords = (TextView) rootView.findViewById(R.id.search_view_total_words);
            totalWords.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.search_view_edittext).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.search_view_total_words).setVisibility(View.GONE);
        }

        // BrainBoost modes open with the results area already expanded and filled, since no typing
        // is expected before a list is shown. The expansion waits for the first layout, which
        // gives the heights it grows between.
        if (mWordSelectionType == BRAINBOOST || mWordSelectionType == BRAINBOOST_LIST) {
            // Posting defers the expansion until after the first layout pass, so contentLayout
            // reports a real starting height.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    inflateResultsLayout();
                }
            });
            // BRAINBOOST_LIST ignores the query and lists the stored BrainBoost words; BRAINBOOST
            // runs its own search.
            showResults("");
            // In the other modes the close button appears after the first edit; these modes show
            // it at once because no typing comes first.
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setAlpha(1);
        }

        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SearchAnimation;
        return dialog;
    }

    @Subscribe public void wordSelectionTypeReceived(final SearchWordSelectionTypeEvent wordSelectionTypeEvent) {
        // Acts only while the type is none of the four listed, for example TOMORROW. An event
        // therefore cannot override a mode that was chosen explicitly or already switched to
        // LATER.
        if (!((mWordSelectionType == TODAY) || (mWordSelectionType == LATER) || (mWordSelectionType == BRAINBOOST) || (mWordSelectionType == BRAINBOOST_LIST))) {
            System.out.println("E10EB: WordSelectionTypeEvent");

            mWordSelectionType = wordSelectionTypeEvent.searchWordSelectionType;
            if (mWordSelectionType == TODAY) {
                learnTomorrow.setText(getString(R.string.search_add_today));
            } else if (mWordSelectionType == TOMORROW) {
                learnTomorrow.setText(getString(R.string.search_add_tomorrow));
            } else if (mWordSelectionType == LATER) {
                learnTomorrow.setText(getString(R.string.search_add_later));
            } else if (mWordSelectionType == BRAINBOOST) {
                learnTomorrow.setText(getString(R.string.brainboost_add));
            } else {
                learnTomorrow.setText(getString(R.string.brainboost_remove));
            }

            // Without ids in the event, the selection built in onCreateDialog is kept.
            if (wordSelectionTypeEvent.addedWordPairIds != null) {
                mSelectedWordsPairIds = wordSelectionTypeEvent.addedWordPairIds;
            }

            // Applies the same per-day cap as onCreateDialog, so a switch to TOMORROW with a full
            // list goes straight to LATER.
            if (mWordSelectionType == TOMORROW) {
                if (mSelectedWordsPairIds.size() >= SettingsManager.getWordsPerDayAmount(getActivity())) {
                    mWordSelectionType = LATER;
                    learnTomorrow.setText(getString(R.string.search_add_later));
                }
            }

            // Redraws the rows so their added state and labels follow the new mode.
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the cap before dismissing, keeping the mode consistent with the final selection.
     */
    @Subscribe public void wordSelectionFinished(WordSelectionFinishedEvent wordSelectionFinishedEvent) {
        if (mWordSelectionType == TOMORROW) {
            if (mSelectedWordsPairIds.size() >= SettingsManager.getWordsPerDayAmount(getActivity())) {
                mWordSelectionType = LATER;
                learnTomorrow.setText(getString(R.string.search_add_later));
            }
        }
        dismiss();
    }

    @Subscribe public void brainBoostWordStatusChanged(BrainBoostWordStatusChangedEvent event) {
        // Only the list mode shows the stored BrainBoost set, so only that mode needs a reload
        // when it changes.
        if (mWordSelectionType == BRAINBOOST_LIST) {
            showResults("");
        }
    }

    public void addWord(boolean fromCard) {
        Analytics.easyEvent("WRDSADDMAN", getActivity());

        Analytics.event("Word added via search", getActivity());
        if (fromCard) {
            Analytics.event("Word added via search card", getActivity());
        } else {
            Analytics.event("Word added via search list", getActivity());
        }

        Word word = mCurrentShownWord;
        // The selection event is posted before the word is marked as added, so subscribers receive
        // the word in its previous state.
        SearchWordSelectedEvent wordSelectedEvent = new SearchWordSelectedEvent(word, mWordSelectionType);
        EventBus.get().post(wordSelectedEvent);
        word.setAdded(true);
        // The id is recorded in every mode; showResults uses these ids to mark the word in later
        // results.
        mSelectedWordsPairIds.add((long) word.wordPairId);
        if ((mWordSelectionType == TOMORROW) || (mWordSelectionType == LATER)) {
            if (mWordSelectionType == LATER) {
                // In LATER mode the word is written straight to the later-words store here. Other
                // modes leave saving to subscribers of the selection event.
                FutureWords futureWords = FutureWords.getLaterWords(getActivity());
                futureWords.addWord(word.wordPairId);
                MixPanelAnalytics.incrementWordsAddedSearch();
            }
            if (mWordSelectionType == TOMORROW) {
                // Example: with a cap of 5, the fifth added word flips the mode to LATER and
                // changes the button text.
                if (mSelectedWordsPairIds.size() >= SettingsManager.getWordsPerDayAmount(getActivity())) {
                    mWordSelectionType = LATER;
                    learnTomorrow.setText(getString(R.string.search_add_later));
                }
            }
        }
        // Redraws the rows so the new added mark appears in the list.
        searchAdapter.notifyDataSetChanged();
    }

    public void showWord(final Word word) {
        // When the keyboard is up, the card opens only after SearchFrameLayout reports it hidden,
        // so the flip runs on a settled layout.
        if (!flipContainer.isKeyboardHidden()) {
            flipContainer.setListener(new SearchFrameLayout.SearchFrameListener() {
                @Override
                public void onKeyboardHidden() {
                    showWordCard(word);
                }
            });
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            showWordCard(word);
        }
    }

    public void showWordCard(Word word) {
        Analytics.event("Search card opened", getActivity());

        mCurrentShownWord = word;
        // Keep only the search child
        while (flipContainer.getChildCount() > 1) {
            flipContainer.removeViewAt(1);
        }

        learnTomorrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewClicked) {
                // Clears the listener on the first tap, so a quick second tap cannot add the same
                // word twice.
                viewClicked.setOnClickListener(null);
                addWord(true);
                showSearch();
            }
        });

        word.setReplaceable(false);
        currentWordCard = new EasyWordTestCard(getActivity()) {
            public int getLayout() {
                return R.layout.card_word_search;
            }
            public boolean shouldSetDefaultLayout() {
                return false;
            }
        };
        currentWordCard.setCardType(EasyCard.CardType.WORD);
        // The card shows the full word pair from the cache layer, not the search row object; both
        // are marked not replaceable.
        Word wordPair = EvneDorApplication.getCacheLayer().getWordPair(word.wordPairId);
        wordPair.setReplaceable(false);
        currentWordCard.setWord(wordPair);
        currentWordCard.prepare();
        // Starts hidden; setDisplayedChild makes it visible halfway through the flip.
        currentWordCard.setVisibility(View.INVISIBLE);

        flipContainer.addView(currentWordCard);

        setDisplayedChild(WORD_CHILD_INDEX, true);

        // The back button fades in 100 ms after the flip starts; its visibility is set at
        // animation start so it only becomes clickable once it begins to appear.
        backToSearch.animate().alpha(1).setDuration(200).setStartDelay(100)
                   .setListener(new AnimatorListenerAdapter() {
                       @Override
                       public void onAnimationStart(Animator animation) {
                           backToSearch.setVisibility(View.VISIBLE);
                       }
                   }
        ).start();

        // The add button is shown only for a word not yet added whose id is 0; otherwise it is
        // removed from the layout.
        if (!(word.isAdded()) && (word.id == 0)) {
            learnTomorrow.animate().alpha(1).setDuration(200)
                         .setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationStart(Animator animation) {
                                 learnTomorrow.setVisibility(View.VISIBLE);
                             }
                         }
            ).start();
        } else {
            learnTomorrow.setVisibility(View.GONE);
        }
    }

    public void showSearch() {
        // Flips the search view back in and fades out both card buttons; each is made invisible
        // only when its fade ends.
        setDisplayedChild(SEARCH_CHILD_INDEX, true);

        backToSearch.animate().alpha(0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     backToSearch.setVisibility(View.INVISIBLE);
                                 }
                             }
        ).start();

        learnTomorrow.animate().alpha(0).setDuration(200).setStartDelay(100)
                          .setListener(new AnimatorListenerAdapter() {
                                           @Override
                                           public void onAnimationEnd(Animator animation) {
                                               learnTomorrow.setVisibility(View.INVISIBLE);
                                           }
                                       }
        ).start();
    }

    public void showResults(String query) {
        try {
            ArrayList<Word> searchResults;
            // Picks the source: a BrainBoost search, the stored BrainBoost ids, or the general
            // word search.
            if (mWordSelectionType == BRAINBOOST || mWordSelectionType == BRAINBOOST_LIST) {
                if (mWordSelectionType == BRAINBOOST) {
                    searchResults = EvneDorApplication.getCacheLayer().getBrainBoostWordSearchQuery(getActivity(),
                                       query);
                } else {
                    searchResults = EvneDorApplication.getCacheLayer().getWordsByWordPairIds(BrainBoostWords.getBrainBoostWordsIds());
                }
            } else {
                searchResults = EvneDorApplication.getCacheLayer().getWordSearchQuery(getActivity(), query);
            }
            // Marks results as added: in normal modes by the session's selected ids, in BRAINBOOST
            // by current BrainBoost membership. BRAINBOOST_LIST rows are left unmarked.
            for (Word word : searchResults) {
                if (!(mWordSelectionType == BRAINBOOST || mWordSelectionType == BRAINBOOST_LIST)) {
                    // The (long) cast boxes the id as a Long; a boxed int would never equal the
                    // stored Longs, and contains would always be false.
                    if (mSelectedWordsPairIds.contains((long) word.wordPairId)) {
                        word.setAdded(true);
                    }
                } else {
                    if (mWordSelectionType == BRAINBOOST && BrainBoostWords.isWordInBrainBoost(word.wordPairId)) {
                        word.setAdded(true);
                    }
                }
            }
            searchAdapter.setWords(searchResults);
            // totalWords is assigned only in BRAINBOOST_LIST mode, so the count line updates only
            // there. The plural resource picks its form from the size, for example 1 word against
            // 5 words.
            if (totalWords != null) {
                totalWords.setText(String.format(getResources().getQuantityString(R.plurals.brainboost_contains_words, searchResults.size()), searchResults.size()));
            }
        } catch (JSONException e) {
            // On a JSON failure the adapter keeps its previous list and the count is not updated.
            e.printStackTrace();
        }
    }

    public void setupListView() {
        // Starts empty; showResults fills the adapter later through setWords.
        searchAdapter = new SearchAdapter(getActivity(), new ArrayList<Word>(), SearchFragment.this);
        resultsListView.setAdapter(searchAdapter);

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In BRAINBOOST mode tapping a row does not open a word card.
                if (!(mWordSelectionType == BRAINBOOST)) {
                    Word word = (Word) adapterView.getAdapter().getItem(i);
                    showWord(word);
                }
            }
        });
    }

    public void setupLayout() {
        backToSearch = (TextView) rootView.findViewById(R.id.search_button_back_to_search);
        learnTomorrow = (TextView) rootView.findViewById(R.id.search_button_learn_tomorrow);
        flipContainer = (SearchFrameLayout) rootView.findViewById(R.id.search_view_flip_container);
        resultsListView = (ListView) rootView.findViewById(R.id.search_view_listview);
        baseLayout = (LinearLayout) rootView.findViewById(R.id.search_view_base_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.search_view_content_layout);

        backToSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewClicked) {
                showSearch();
            }
        });

        backToSearch.setOnTouchListener(new EasyAlphaOnTouchListener());

        // BRAINBOOST modes also get the later label here; only a bus event changes it to the
        // BrainBoost texts.
        if (mWordSelectionType == TODAY) {
            learnTomorrow.setText(getString(R.string.search_add_today));
        } else if (mWordSelectionType == TOMORROW) {
            learnTomorrow.setText(getString(R.string.search_add_tomorrow));
        } else {
            learnTomorrow.setText(getString(R.string.search_add_later));
        }

        editText = (EditText) rootView.findViewById(R.id.search_view_edittext);
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The list stays invisible until the first non-empty text. inflateResultsLayout
                // makes it visible, so later keystrokes skip the expansion.
                if ((charSequence.length()>0) && (resultsListView.getVisibility() == View.INVISIBLE)) {
                    inflateResultsLayout();
                }
                // Runs the query on every change, including when the text is cleared.
                showResults(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fades the close button in once; after that its alpha is 1 and this branch is
                // skipped.
                if (closeButton.getAlpha() == 0) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.animate().alpha(1).setDuration(150).start();
                }
            }
        });

        // Assigned after the text watcher is attached, which is fine because the watcher reads it
        // only when text changes later.
        closeButton = (TextView) rootView.findViewById(R.id.search_view_close_button);
        closeButton.setOnTouchListener(new EasyAlphaOnTouchListener());
        closeButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View viewClicked) {
                SearchFragment.this.dismiss();
            }
        });
    }

    public void inflateResultsLayout() {
        // The starting height is read once; the target height is read again on every frame.
        final int currentHeight = contentLayout.getHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                // Example: from 200 px to 800 px, half-way progress gives 200 + 600 × 0.5 = 500
                // px. The final height is read while animating, since a dialog still being built
                // (the Brain Boost modes) has no layout yet.
                parameters.height = (int) (currentHeight + (baseLayout.getHeight()-currentHeight) * interpolatedTime);
                contentLayout.requestLayout();
            }
        };
        // The height grows over 300 ms while the divider and list fade in over 150 ms, the list
        // starting 150 ms later.
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        contentLayout.startAnimation(animation);
        rootView.findViewById(R.id.search_layout_edittext_divider).animate().alpha(1).setDuration(150).start();
        resultsListView.animate().alpha(1).setDuration(150).setStartDelay(150).start();
        resultsListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the child at childToShow and hides the others. With animate, the incoming child
     * rotates from -180 to 0 degrees while each visible outgoing child rotates from 0 to 180, all
     * together in 500 ms.
     */
    private void setDisplayedChild(final int childToShow, boolean animate) {
        int animationDutation = 500;
        int childFadeDuration = 1;
        int numberOfChildren = flipContainer.getChildCount();
        ArrayList<Animator> animations = new ArrayList<Animator>();
        for (int iChild = 0; iChild < numberOfChildren; iChild++) {
            try {
                final View child = flipContainer.getChildAt(iChild);
                if (iChild == childToShow) {
                    if (animate) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.ROTATION_Y,
                                -180f, 0f);
                        // Moves the camera far back so the 3D rotation does not stretch the view
                        // or clip it at the window edges.
                        child.setCameraDistance(Assistant.getPixelsFromDp(20000, getActivity()));
                        animator.setDuration(animationDutation);
                        animations.add(animator);
                        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, View.ALPHA,
                                1f, 1f);
                        alphaAnimator.setDuration(childFadeDuration);
                        alphaAnimator.setStartDelay((long) (animationDutation / 2));
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                child.setVisibility(View.VISIBLE);
                            }
                        });
                        animations.add(alphaAnimator);
                    } else {
                        child.setRotationY(0f);
                        child.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Only visible children are rotated out; hidden ones are simply kept
                    // invisible.
                    if (animate && child.getVisibility()==View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(flipContainer.getChildAt(iChild), View.ROTATION_Y,
                                0f, 180f);
                        child.setCameraDistance(Assistant.getPixelsFromDp(20000, getActivity()));
                        animator.setDuration(animationDutation);
                        animations.add(animator);
                        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, View.ALPHA,
                                1f, 1f);
                        alphaAnimator.setDuration(childFadeDuration);
                        alphaAnimator.setStartDelay((long) (animationDutation / 2));
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                child.setVisibility(View.INVISIBLE);
                            }
                        });
                        animations.add(alphaAnimator);
                    } else {
                        child.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (NullPointerException e) {

            }
        }
        if (animate) {
            AnimatorSet set = new AnimatorSet();
            // Every rotation and visibility timer starts at the same moment, so incoming and
            // outgoing children swap at the same midpoint.
            set.playTogether(animations);
            set.start();
        }
    }

    /**
     * Lets a caller choose which word addWord acts on without opening a word card.
     */
    public void setCurrentShownWord(Word mCurrentShownWord) {
        this.mCurrentShownWord = mCurrentShownWord;
    }
}
