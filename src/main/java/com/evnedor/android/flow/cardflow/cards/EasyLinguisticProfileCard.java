/*
 * Shows the linguistic profile diagram with a completion percentage for the current language pair.
 * Inside a day flow, prepareLayout computes a target completion from the stored level, or from the
 * day number when the card is shown right after selection. On the card's first visible show,
 * cardShown animates the diagram from the last seen value. It then stores the new completion, the
 * next level and the day. Outside a flow the diagram is shown complete without text, and an
 * incomplete stored completion is reported as an error.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.exceptions.LinguisticProfileException;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.views.LinguisticProfileDiagram;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

import java.util.Random;

public class EasyLinguisticProfileCard extends EasyCard{

	/**
	 * Stage read from settings or forced by the day number. cardShown stores it plus one.
	 */
	private int mProfileCompletionLevel;
	/**
	 * Last completion stored for the language pair, used as the animation start.
	 */
	private float mProfileCompletionFrom;
	/**
	 * Target completion fraction, where 1 means complete.
	 */
	private float mProfileCompletionTo;

	/**
	 * Reset on each prepareLayout, so settings are written and the animation plays once per
	 * layout.
	 */
	private boolean mHasShown;

	private boolean mShownAfterSelection = false;

	private boolean mShouldTriggerAnimation;

	public EasyLinguisticProfileCard(Context context) {
		super(context);
	}

	public EasyLinguisticProfileCard(FlowManager fragment, DayManager dayManager) {
		super(fragment, dayManager);
	}

	@Override
	public boolean locksNavigation() {
		return false;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		return false;
	}

	public void setShownAfterSelection(boolean shownAfterSelection) {
		this.mShownAfterSelection = shownAfterSelection;
	}

	@Override
	protected void prepareLayout() {
		mHasShown = false;
		if (getDayManager() != null && getFlowManager() != null) {
			mShouldTriggerAnimation = true;

			mProfileCompletionFrom = SettingsManager.getLastSeenLinguisticProfileCompletion(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()));
			
			calculateProfileCompletion();
			// At full completion the hint is hidden. The text shows the target as a truncated
			// percentage, so 0.75 becomes 75.
			if (mProfileCompletionTo >= 1) {
				findViewById(R.id.linguistic_profile_info_hint).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.linguistic_profile_info)).setText(String.format(getResources().getString(R.string.card_linguistic_profile_info), Integer.toString((int) (mProfileCompletionTo * 100))));
		} else {
			// Outside a day flow the diagram shows the profile directly and no animation is
			// queued.
			mShouldTriggerAnimation = false;
			((LinguisticProfileDiagram)findViewById(R.id.diagram)).showProfile();
			findViewById(R.id.linguistic_profile_info).setVisibility(View.GONE);
			findViewById(R.id.linguistic_profile_info_hint).setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.card_linguistic_profile;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	@Override
	public void cardShown(boolean shownAfterFlip) {
		if (isCardPagerVisible()) {
			if (getDayManager() != null && getFlowManager() != null) {
				if (mProfileCompletionTo < 1) {
					Analytics.event("Linguistic profile seen incomplete", getContext());
				} else {
					Analytics.event("Linguistic profile seen complete", getContext());
				}
			} else {
				Analytics.event("Linguistic profile seen complete", getContext());
			}

			// Only the first visible show after prepareLayout saves progress. Storing level plus
			// one moves a card at level 2 to level 3, whose next target is about 0.95.
			if (!mHasShown) {
				if (getDayManager() != null && getFlowManager() != null) {
					SettingsManager.setLastSeenLinguisticProfileCompletion(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()), mProfileCompletionTo);
					SettingsManager.setLinguisticProfileCompletenessLevel(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()), mProfileCompletionLevel + 1);
					SettingsManager.setLinguisticProfileLastShownDay(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()), getDayNumber());

					if (mShouldTriggerAnimation) {
						((LinguisticProfileDiagram) findViewById(R.id.diagram)).animateProfileCompletion(mProfileCompletionFrom, mProfileCompletionTo);
					}
					mHasShown = true;
				} else {
					// This is an undesirable case
					float completeness = SettingsManager.getLastSeenLinguisticProfileCompletion(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()));
					// mHasShown stays false on this path, so the stored completion is checked on
					// every visible show and reported each time it is below 1.
					if (completeness < 1) {
						EasyAppStateManager.sendCrashlyticsReport(
								new LinguisticProfileException(
										"Incomplete linguistic profile shown outside Flow fragment: last seen completeness is "
												+ completeness
												+ ", completeness level is "
												+ SettingsManager.getLinguisticProfileCompletenessLevel(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()))),
								getContext());
					}
				}
			}
		}
	}

	public void calculateProfileCompletion() {
		mProfileCompletionLevel = SettingsManager.getLinguisticProfileCompletenessLevel(getContext(), String.valueOf(LanguagesManager.getCurrentLanguagePairId()));

		// When shown after selection, days 1, 2 and 3 force levels 0, 2 and 4. Any other day keeps
		// the stored level.
		if (mShownAfterSelection && getDayManager() != null) {
			switch (getDayNumber()) {
			case 1:
				mProfileCompletionLevel = 0;
				break;
			case 2:
				mProfileCompletionLevel = 2;
				break;
			case 3:
				mProfileCompletionLevel = 4;
				break;
			}
		}

		// Levels 0 to 3 map to 0.35, 0.55, 0.75 and 0.95 plus a random offset, so level 3 with an
		// offset of -0.04 gives 0.91. Level 4 and any other value, including negatives, give
		// exactly 1.
		switch (mProfileCompletionLevel) {
		case 0:
			mProfileCompletionTo = 0.35f + getProfileCompletionError();
			break;
		case 1:
			mProfileCompletionTo = 0.55f + getProfileCompletionError();
			break;
		case 2:
			mProfileCompletionTo = 0.75f + getProfileCompletionError();
			break;
		case 3:
			mProfileCompletionTo = 0.95f + getProfileCompletionError();
			break;
		case 4:
			mProfileCompletionTo = 1f;
			break;
		default:
			mProfileCompletionTo = 1f;
			break;
		}
	}

	public float getProfileCompletionError() {
		Random random = new Random();

		// nextInt(5) yields 0 to 4 with a random sign, so the offset lies between -0.04 and 0.04
		// in steps of 0.01. A fresh Random is created on each call.
		int error = random.nextInt(5);
		int multiplier = random.nextBoolean() ? -1 : 1;

		return (error * multiplier) / 100f;
	}

	/**
	 * Carries the shown-after-selection flag, with the type fixed to LINGUISTIC_PROFILE.
	 */
	public static class EasyLinguisticProfileCardParams extends EasyCardParams {

		private boolean mShownAfterSelection = false;

		public EasyLinguisticProfileCardParams(boolean shownAfterSelection) {
			super(CardType.LINGUISTIC_PROFILE);
			this.mShownAfterSelection = shownAfterSelection;
		}

		public boolean isShownAfterSelection() {
			return mShownAfterSelection;
		}

	}
}
