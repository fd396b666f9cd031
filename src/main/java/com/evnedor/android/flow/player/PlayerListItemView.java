/*
 * A pager item that shows one word's original text and main translation, plus a progress bar for
 * audio downloads. Each constructor inflates the children. Set the translation flag before
 * setWord, because setWord runs refresh, and refresh is what applies that flag.
 */
package com.evnedor.android.flow.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.database.models.Word;

public class PlayerListItemView extends RelativeLayout {
    private Word mWord;
    private TextView orig;
    private TextView trans;
    private boolean mTranslationHidden;
    private ProgressBar mAudioLoadingProgress;

    public PlayerListItemView(Context context) {
        super(context);
        initialize();
    }

    public PlayerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PlayerListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setWord(Word w) {
        mWord = w;
        refresh();
    }

    private void initialize() {
        mTranslationHidden = false;

        // The merge layout attaches straight to this RelativeLayout, so the children found below
        // are its own.
        LayoutInflater.from(getContext()).inflate(R.layout.player_list_item_merge, this, true);
        orig = (TextView)findViewById(R.id.text_orig);
        trans = (TextView)findViewById(R.id.text_trans);
        mAudioLoadingProgress = (ProgressBar)findViewById(R.id.audio_loading_progress);
    }

    public void refresh() {
        if (!mWord.isEmpty()) {
            orig.setVisibility(VISIBLE);
            trans.setVisibility(VISIBLE);
            orig.setText(mWord.original);
            trans.setText(mWord.mainTranslation);
            if (mTranslationHidden)
                trans.setVisibility(GONE);
        } else {
            // Padding words are made INVISIBLE rather than GONE, so the item keeps its layout
            // space.
            orig.setVisibility(INVISIBLE);
            trans.setVisibility(INVISIBLE);
        }
        // Every refresh hides the progress bar, so a recycled view does not keep showing the
        // download state of the word it held before.
        mAudioLoadingProgress.setVisibility(INVISIBLE);
    }

    /**
     * Takes effect only on the next refresh.
     */
    public void setTranslationHidden(boolean translationHidden) {
        mTranslationHidden = translationHidden;
    }

    public void audioDownloadStarted() {
        mAudioLoadingProgress.setVisibility(VISIBLE);

    }

    public void audioDownloadFinished() {
        mAudioLoadingProgress.setVisibility(INVISIBLE);
    }

    public void audioDownloadError() {
    }
}
