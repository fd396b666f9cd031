/*
 * Shows one candidate word with its main translation and a button to pick it. The word must be set
 * with setWord before the layout is prepared, because prepareLayout reads it at once. Picking
 * hands the whole card to WordSelectionManager, which can then read both the word and the manager
 * back from the card.
 */
package com.evnedor.android.flow.cardflow.selectionflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.selectionflow.WordSelectionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasySelectionWordCard extends EasyCard {

    private Word mWord;
    private WordSelectionManager mSelectionManager;

    public Word getWord() {
        return mWord;
    }

    /**
     * Must be called before prepareLayout runs, or reading original and mainTranslation throws a
     * NullPointerException.
     */
    public void setWord(Word mWord) {
        this.mWord = mWord;
    }

    public EasySelectionWordCard(FlowManager f, DayManager dayManager, WordSelectionManager selectionManager) {
        super(f, dayManager);
        this.mSelectionManager = selectionManager;
    }

    @Override
    public boolean shouldSetDefaultLayout() {
        return false;
    }

    @Override
    public void cardShown(boolean wasFlipped) {

    }

    @Override
    public boolean defaultBackgroundEnabled() {
        return false;
    }

    @Override
    protected void prepareLayout() {
        ((TextView) findViewById(R.id.text_orig)).setText(getWord().original);
        ((TextView) findViewById(R.id.text_trans)).setText(getWord().mainTranslation);

        // The listener removes itself on the first tap, so quick repeated taps select the word
        // only once.
        findViewById(R.id.pick_word_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                // The card itself is passed on, so the manager gets both the view and its word.
                mSelectionManager.wordSelected(EasySelectionWordCard.this);
            }
        });
        findViewById(R.id.pick_word_button).setOnTouchListener(new EasyAlphaOnTouchListener());
    }

    @Override
    protected int getLayout() {
        return R.layout.card_select_word;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    /**
     * Gives the manager back to code that receives this card from wordSelected.
     */
    public WordSelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

}
