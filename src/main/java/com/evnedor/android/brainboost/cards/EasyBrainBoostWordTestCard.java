/*
 * Shows a word card in Brain Boost, running a test chosen by the fragment's data source and moving
 * the flow on according to the result. Each result is reported to the data source first. A correct
 * answer then plays a transition and scrolls the pager to the next card, and a wrong one plays a
 * transition and shows the word. setFragment must be called before any layout or test method,
 * since they all reach the data source through mFragment.
 */
package com.evnedor.android.brainboost.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.brainboost.BrainBoostDataSource;
import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.tests.WordTest;

public class EasyBrainBoostWordTestCard extends EasyWordTestCard {

    /**
     * Set by getTest and reused in testCompleted, where testNumber + 1 is passed to both
     * transitions.
     */
    int testNumber;
    BrainBoostFragment mFragment;

    public EasyBrainBoostWordTestCard(Context c) {
        super(c);
    }

    @Override
    public void setWordLayout(View wordLayout, Word w) {
        super.setWordLayout(wordLayout, w);

        findViewById(R.id.context_menu_button).setVisibility(View.GONE);
        // Outside WORD_CARDS mode, the bb and transcription buttons are hidden, leaving only the
        // word and the test.
        if(mFragment.getDataSource().getBrainBoostMode() != BrainBoostDataSource.BrainBoostMode.WORD_CARDS) {
            ((ImageView)findViewById(R.id.bb_button)).setVisibility(View.GONE);
            findViewById(R.id.transcription_button).setVisibility(View.GONE);
        }

        findViewById(R.id.transcription_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are looked up at click time, and animateTranscription is given both
                // the translation and the transcription views.
                TextView textTranslation = (TextView) findViewById(R.id.text_trans);
                TextView textTranscription = (TextView) findViewById(R.id.text_transcription);

                animateTranscription(textTranslation, textTranscription);
            }
        });
    }

    @Override
    public void setWordLayout() {
        super.setWordLayout();
    }

    @Override
    public void getTest() {
        // The data source decides which test applies to this word pair, and WordTest.getTest
        // builds it bound to this card.
        testNumber = mFragment.getDataSource().getTestForWord(getWord().wordPairId);
        test = WordTest.getTest(testNumber, this);
    }

    @Override
    public void testCompleted(boolean result) {
        // The result goes to the data source before any transition starts, so its state is already
        // updated when the pager moves on.
        mFragment.getDataSource().testCompleted(this, result);
        if (result) {
            testCorrectTransition(testNumber + 1, new Runnable() {
                @Override
                public void run() {
                    mFragment.getCardFlowPager().scrollToNext();
                }
            });
        } else {
            testFuckedUpTransition(testNumber + 1, new Runnable() {
                @Override
                public void run() {
                    showWord(true);
                }
            });
        }
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        // When a flip ends, the card is reported to the data source through testFuckedUp.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFragment.getDataSource().testFuckedUp(EasyBrainBoostWordTestCard.this);
            }
        };
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.card;
    }

    @Override
    public int getLayout() {
        return R.layout.card_word_brainboost;
    }

    public void setFragment(BrainBoostFragment mFragment) {
        this.mFragment = mFragment;
    }
}
