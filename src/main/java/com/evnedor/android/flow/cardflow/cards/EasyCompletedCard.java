/*
 * Card offering to repeat or finish the current lap. prepareLayout binds the two buttons and sets
 * the headline from the lap's test number; each button calls the day manager once and then blocks
 * further taps through a shared flag. When the card belongs to the current day, cardShown logs the
 * view, hides the repeat option once the score reaches the maximum, and animates the day's
 * progress.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.views.DayProgressView;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyCompletedCard extends EasyCard {

	/**
	 * Shared by both buttons: the first tap on either one acts, and later taps do nothing until
	 * prepareLayout resets the flag.
	 */
	private boolean mButtonClicked = false;
	private RelativeLayout repeatLapButton;
	private RelativeLayout finishLapButton;

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	public EasyCompletedCard(Context context) {
		super(context);
	}

	public EasyCompletedCard(FlowManager flowManager, DayManager dayManager) {
		super(flowManager, dayManager);
	}

   @Override
   public boolean locksNavigation(){
		return false;
	}
	
	@Override
	public int getLayout(){
		return R.layout.card_completed;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	/**
	 * With managers present, this selects the frame without a card view, and no background
	 * drawable is applied.
	 */
	@Override
	public boolean defaultBackgroundEnabled() {
		return false;
	}
	
	@Override
	public void prepareLayout() {
        mButtonClicked = false;
		repeatLapButton = (RelativeLayout)findViewById(R.id.repeat_lap);
		finishLapButton = (RelativeLayout)findViewById(R.id.finish_lap);
		repeatLapButton.setOnTouchListener(new EasyAlphaOnTouchListener());
		finishLapButton.setOnTouchListener(new EasyAlphaOnTouchListener());
		repeatLapButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!mButtonClicked){
                    Analytics.event("Card Lap End clicked repeat",getContext());
                    getDayManager().repeatLap();
                    mButtonClicked = true;
                }

			}
		});
		finishLapButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!mButtonClicked){
                    Analytics.event("Card Lap End clicked finish", getContext());
                    // The flag sent records whether the lap was finished with a full score.
                    MixPanelAnalytics.eventCardLapEndClickedFinish(getContext(), getDayManager().getScore() >= getDayManager().getMaxScore());
                    // The app-wide event logger is used only when the card is hosted by
                    // EvneDorActivity.
                    if (getActivity() instanceof EvneDorActivity) {
                        EvneDorApplication.appEventsLogger.logEvent("End Lap Finish Tap");
                    }
                    getDayManager().finishLap();
                    mButtonClicked = true;

                }

			}
		});
        // Test numbers 1 to 4 select a headline; any other value leaves the text empty.
        String stringId="";
        switch (getDayManager().getLap().getTestNumber()){
            case 1:
                stringId=getResources().getString(R.string.lap_finished_first);
                break;
            case 2:
                stringId=getResources().getString(R.string.lap_finished_second);
                break;
            case 3:
                stringId=getResources().getString(R.string.lap_finished_third);
                break;
            case 4:
                stringId=getResources().getString(R.string.lap_finished_fourth);
                break;
        }
        TextView lapFinishedText = (TextView) findViewById(R.id.lap_n_finished);
        lapFinishedText.setText(stringId);

	}

	@Override
	public void cardShown(boolean firstDisplay) {
		// A card built for a day other than the current one skips logging and the progress
		// animation.
		if (isCardPagerVisible()){
			Analytics.event("Card Lap End seen"," "+getDayManager().getLap().getTestNumber(),getContext());
			// At full score only the finish button remains, restyled green.
			if (getDayManager().getScore() >= getDayManager().getMaxScore()){
				repeatLapButton.setVisibility(View.GONE);
				finishLapButton.setBackgroundResource(R.drawable.card_completed_green_button);
			}
			// Points and maximum are set before startAnimation, so the animation runs with the
			// current score.
			DayProgressView progressView = (DayProgressView) findViewById(R.id.progress_view);
			progressView.setPoints(getDayManager().getScore());
			progressView.setMaxPoints(getDayManager().getMaxScore());
			progressView.startAnimation();
		}
	}

}
