/*
 * Shows the day's words in a full-screen dialog with a vertical word pager and with play,
 * previous, next, shuffle, repeat and translation controls. Call setDayManager and then initialize
 * before the dialog is shown: initialize loads the day's words into the shared WordsPlayer, and
 * onCreate and setupLayout dismiss the dialog when the day manager, activity or word list is
 * missing. Button taps flip local toggle state, swap icons and pass the new setting to the
 * WordsPlayer. The public methods further down let other code move the pager, swap the play icon
 * and update item views as audio downloads progress.
 */
package com.evnedor.android.flow.player;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.views.RecyclingVerticalViewPager;

public class PlayerFragment extends DialogFragment {
    /**
     * Set through setDayManager before initialize. It supplies the day's words and receives
     * downloaded audio paths.
     */
    DayManager mDayManager;

    ViewGroup rootView;
    RecyclingVerticalViewPager wordsPager;
    WordsPlayer mWordsPlayer;
    ImageButton shuffleButton;
    ImageButton roundButton;
    ImageButton playButton;
    ImageButton nextButton;
    ImageButton prevButton;
    TextView toggleTranslationsButton;
    PlayerPagerAdapter playerAdapter;

    /**
     * These mirror the shuffle and repeat settings pushed to the WordsPlayer.
     */
    boolean mShuffleEnabled;
    boolean mRoundEnabled;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public PlayerFragment setDayManager(DayManager dayManager) {
        mDayManager = dayManager;
        return this;
    }

    /**
     * Requires setDayManager first, because the word list is read through mDayManager; returns
     * this for chaining.
     */
    public PlayerFragment initialize() {
        mWordsPlayer = EvneDorApplication.getWordsPlayer();
        mWordsPlayer.updatePlayList(mDayManager.getDataSource().getAllWordsForDay());
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses a fragment that has no day manager, activity, data source or word list, for
        // example one that was never given setDayManager.
        if (mDayManager == null || getActivity() == null || mDayManager.getDataSource() == null || mDayManager.getDataSource().getAllWordsForDay() == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset on every dialog creation, so the first tap of each toggle turns it on.
        mShuffleEnabled = false;
        mRoundEnabled = false;
        Dialog res = new Dialog(getActivity());

        res.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        res.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the window size is forced to match the parent below
        // instead.
        rootView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.player_layout, null, false);
        setupLayout();
        res.setContentView(rootView);
        res.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        res.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        res.getWindow().getAttributes().windowAnimations = R.style.SearchAnimation;
        return res;
    }

    private void setupLayout() {
        roundButton = (ImageButton)rootView.findViewById(R.id.player_button_round);
        prevButton = (ImageButton)rootView.findViewById(R.id.player_button_prev);
        playButton = (ImageButton)rootView.findViewById(R.id.player_button_play);
        nextButton = (ImageButton)rootView.findViewById(R.id.player_button_next);
        shuffleButton = (ImageButton)rootView.findViewById(R.id.player_button_shuffle);
        toggleTranslationsButton = (TextView)rootView.findViewById(R.id.player_hide_translations);

        setupControlButtons();

        wordsPager = (RecyclingVerticalViewPager)rootView.findViewById(R.id.words_pager);
        // Keeps three pages built on each side, so the neighbouring items that
        // PlayerPageChangeListener fades can be found by their tag.
        wordsPager.setOffscreenPageLimit(3);
        // The same check as in onCreate, repeated here so the adapter is never built from a null
        // day manager or word list.
        if (mDayManager == null || getActivity() == null || mDayManager.getDataSource() == null || mDayManager.getDataSource().getAllWordsForDay() == null) {
            dismissAllowingStateLoss();
        } else {
            playerAdapter = new PlayerPagerAdapter(this, wordsPager, getActivity(), mDayManager.getDataSource().getAllWordsForDay());
            wordsPager.setAdapter(playerAdapter);
            wordsPager.setOnPageChangeListener(new PlayerPageChangeListener(this, wordsPager, playerAdapter));
            toggleTranslationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleTranslations();
                }
            });
        }
    }

    private void setupControlButtons() {
        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRound();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShuffle();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWordsPlayer.prevFromList();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWordsPlayer.nextFromList();
            }
        });
    }

    /**
     * Flips the adapter flag and labels the button with the action its next tap will perform. It
     * then tells the player whether translations are on. notifyDataSetChanged rebuilds every page
     * because the adapter's getItemPosition returns POSITION_NONE.
     */
    private void toggleTranslations() {
        if (playerAdapter.areTranslationsHidden()) {
            playerAdapter.showTranslations();
            toggleTranslationsButton.setText(getString(R.string.player_layout_hide_translations));
        } else {
            playerAdapter.hideTranslations();
            toggleTranslationsButton.setText(getString(R.string.player_layout_show_translations));
        }
        mWordsPlayer.setTranslationsEnabled(!playerAdapter.areTranslationsHidden());
        playerAdapter.notifyDataSetChanged();
    }

    private void toggleShuffle() {
        if (!mShuffleEnabled)
            shuffleButton.setImageResource(R.drawable.player_shuffle_active);
        else
            shuffleButton.setImageResource(R.drawable.player_shuffle_inactive);
        mShuffleEnabled = !mShuffleEnabled;
        mWordsPlayer.setShuffle(mShuffleEnabled);
    }

    private void toggleRound() {
        if (!mRoundEnabled)
            roundButton.setImageResource(R.drawable.player_round_active);
        else
            roundButton.setImageResource(R.drawable.player_round_inactive);
        mRoundEnabled = !mRoundEnabled;
        mWordsPlayer.setRepeat(mRoundEnabled);
    }

    /**
     * The icon is chosen from the state before switching: a playing player gets the play icon
     * because switchPlaying is about to pause it. Analytics records only starts.
     */
    private void togglePlay() {
        if (mWordsPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.player_play);
        } else {
            Analytics.event("Player started", getActivity());
            playButton.setImageResource(R.drawable.player_pause);
        }
        EvneDorApplication.getWordsPlayer().switchPlaying();
    }

    /**
     * Scrolls smoothly to the pager item that centres this word. An id that is not in the list
     * maps to item 0.
     */
    public void setPlayingWord(int wordIdInDb) {
        wordsPager.setCurrentItem(playerAdapter.getPositionForWordId(wordIdInDb), true);
    }

    /**
     * Views are found by their tag, which is the adapter list index; no view is updated if none for
     * that word is currently built.
     */
    public void audioDownloadStarted(int wordIdInDb) {
        PlayerListItemView view = (PlayerListItemView)wordsPager.findViewWithTag(playerAdapter.getTagForWordId(wordIdInDb));
        if (view != null)
            view.audioDownloadStarted();
    }

    /**
     * Updates the built view if there is one, then stores the new audio paths through the day's
     * data source even when no view was found.
     */
    public void audioDownloadFinished(int wordIdInDb, String audioPathOriginal, String audioPathTranslation) {
        PlayerListItemView view = (PlayerListItemView)wordsPager.findViewWithTag(playerAdapter.getTagForWordId(wordIdInDb));
        if (view != null)
            view.audioDownloadFinished();
        mDayManager.getDataSource().updateWordAudioPaths(wordIdInDb, audioPathOriginal, audioPathTranslation);
    }

    public void audioDownloadError(int wordIdInDb) {
        PlayerListItemView view = (PlayerListItemView)wordsPager.findViewWithTag(playerAdapter.getTagForWordId(wordIdInDb));
        if (view != null)
            view.audioDownloadError();
    }

    /**
     * tag is the adapter index, which includes the two leading padding words, so it goes straight
     * into getItem.
     */
    public void wordSelected(int tag) {
        Word w = playerAdapter.getItem(tag);
        mWordsPlayer.selectedFromList(w);
        System.out.println("E10PF: " + tag + " " + w.original);
    }

    /**
     * These only swap the play button icon and do not change the player's state.
     */
    public void actionPlay() {
        playButton.setImageResource(R.drawable.player_pause);
    }

    public void actionPause() {
        playButton.setImageResource(R.drawable.player_play);
    }
}
