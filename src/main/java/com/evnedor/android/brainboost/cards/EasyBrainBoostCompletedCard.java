/*
 * Shows the closing card of a Brain Boost run: the repeat button and two labels are hidden, and
 * the remaining green "finish" button switches the shared data source back to mode NONE. When the
 * card is shown, a day-progress bar animates up to the data source's score. setDataSource must be
 * called before cardShown runs or the finish button is clicked.
 */
package com.evnedor.android.brainboost.cards;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.brainboost.BrainBoostDataSource;
import com.evnedor.android.flow.cardflow.cards.EasyCompletedCard;
import com.evnedor.android.flow.views.DayProgressView;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyBrainBoostCompletedCard extends EasyCompletedCard {
    /**
     * Holds the data source given by setDataSource; read by the finish click and by cardShown.
     */
    BrainBoostDataSource mDataSource;

    public EasyBrainBoostCompletedCard(Context c) {
        super(c);
    }

    @Override
    public void prepareLayout() {
        RelativeLayout repeatLapButton = (RelativeLayout) findViewById(R.id.repeat_lap);
        RelativeLayout finishLapButton = (RelativeLayout) findViewById(R.id.finish_lap);
        finishLapButton.setOnTouchListener(new EasyAlphaOnTouchListener());
        repeatLapButton.setVisibility(View.GONE);
        finishLapButton.setBackgroundResource(R.drawable.card_completed_green_button);
        ((TextView) findViewById(R.id.finish_lap_textview)).setText(getResources().getString(R.string.finish));
        findViewById(R.id.result_ok_textview).setVisibility(View.GONE);
        finishLapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDataSource.setBrainBoostMode(BrainBoostDataSource.BrainBoostMode.NONE);
            }
        });
        findViewById(R.id.lap_n_finished).setVisibility(View.GONE);
    }

    @Override
    public void cardShown(boolean fromFlip) {
        DayProgressView dayProgressView = (DayProgressView) findViewById(R.id.progress_view);
        // Points and maximum are both the score, so the bar always ends full. A score of 7, for
        // example, shows 7 of 7.
        dayProgressView.setPoints(mDataSource.getScore());
        dayProgressView.setMaxPoints(mDataSource.getScore());
        dayProgressView.startAnimation();
    }

    public void setDataSource(BrainBoostDataSource mDataSource) {
        this.mDataSource = mDataSource;
    }
}
