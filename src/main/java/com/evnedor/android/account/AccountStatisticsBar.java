/*
 * Shows one account statistic panel at a time and slides between panels. switchType inflates the
 * layout for the requested StatisticsType with getViewForType, fills it through setDataForType
 * from the cache layer, SubscriptionManager or UserInfo, and cross-fades it against the panel on
 * screen. After two switches the bar holds two children, and mCurrentChild marks the visible one.
 * refresh re-fills that child in place, so switchType must run once before refresh or
 * getCurrentView.
 */
package com.evnedor.android.account;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.subscription.SubscriptionManager;

public class AccountStatisticsBar extends FrameLayout {

    public enum StatisticsType {
        GENERAL,
        REMAINING_DAYS,
        INVITES_FRIENDS,
        CODES_ACTIVATIONS,
        VOCABULARY
    }

    /**
     * Type on screen now; null until the first switchType, so the first call passes the equality
     * check whatever type it asks for.
     */
    private StatisticsType mCurrentType;

    /**
     * Index, 0 or 1, of the visible child; the other index is the slot reused for the next
     * incoming panel.
     */
    private int mCurrentChild;

    public AccountStatisticsBar(Context context) {
        super(context);
    }

    public AccountStatisticsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountStatisticsBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    //  ***** PUBLIC METHODS ***** //

    public void refresh() {
        // Rebinds the visible panel without animation; before the first switchType there is no
        // child and mCurrentType is null, so it must not run then.
        setDataForType(getChildAt(mCurrentChild), mCurrentType);
    }

    public void switchType(StatisticsType statisticsType, boolean toRight) {
        // Asking for the type already shown does nothing: no inflation and no animation.
        if (mCurrentType != statisticsType) {
            mCurrentType = statisticsType;

            View v = getViewForType(statisticsType);
            setDataForType(v, statisticsType);
            if (getChildCount() == 0) {
                addView(v);
                mCurrentChild = 0;
            } else {
                v.setAlpha(0f);
                // The new panel starts 30 dp off on the side it comes from: with toRight it begins
                // at -30 dp and slides to 0, while the old panel moves to +30 dp.
                v.setTranslationX(toRight ? -Assistant.getPixelsFromDp(30, getContext()) : Assistant.getPixelsFromDp(30, getContext()));

                // Frees the unused slot. With children [A] and mCurrentChild 0, getChildAt(1) is
                // null and nothing is removed, then v goes to index 1, giving [A, v]. On the next
                // switch A at index 0 is replaced, giving [w, v].
                removeView(getChildAt((mCurrentChild == 0) ? 1 : 0));
                addView(v, (mCurrentChild == 0) ? 1 : 0);

                // getCurrentView still returns the outgoing panel here, because mCurrentChild is
                // flipped only after the animators are built.
                ObjectAnimator imgViewChangeAlpha = ObjectAnimator.ofFloat(getCurrentView(), View.ALPHA, 0f);
                imgViewChangeAlpha.setDuration(150);
                ObjectAnimator imgViewTranslateX = ObjectAnimator.ofFloat(getCurrentView(), View.TRANSLATION_X,
                        toRight ? Assistant.getPixelsFromDp(30, getContext()) : -Assistant.getPixelsFromDp(30, getContext()));

                ObjectAnimator imgViewChangeAlphaNew = ObjectAnimator.ofFloat(v, View.ALPHA, 1f);
                // The new panel fades in only after the old one's 150 ms fade-out. Both
                // translations start at once and use the default animator duration.
                imgViewChangeAlphaNew.setStartDelay(150);
                imgViewChangeAlphaNew.setDuration(150);
                ObjectAnimator imgViewTranslateXNew = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0f);

                AnimatorSet t_set = new AnimatorSet();
                t_set.playTogether(imgViewTranslateXNew, imgViewChangeAlphaNew, imgViewChangeAlpha, imgViewTranslateX);

                t_set.start();

                // Flipping last makes the new panel the one seen by getCurrentView and refresh.
                mCurrentChild = (mCurrentChild == 0) ? 1 : 0;
            }
        }
    }

    public View getCurrentView() {
        return getChildAt(mCurrentChild);
    }

    /**
     * Inflates a fresh view with a null root on every call; the default branch falls back to the
     * general layout.
     */
    public View getViewForType(StatisticsType statisticsType) {
        View v = null;

        switch (statisticsType) {

            case GENERAL:
                v = inflate(getContext(), R.layout.account_statisticsbar_general, null);
                break;
            case REMAINING_DAYS:
                v = inflate(getContext(), R.layout.account_statisticsbar_remaining_days, null);
                break;
            case INVITES_FRIENDS:
                v = inflate(getContext(), R.layout.account_statisticsbar_invites_friends, null);
                break;
            case CODES_ACTIVATIONS:
                v = inflate(getContext(), R.layout.account_statisticsbar_codes_activations, null);
                break;
            case VOCABULARY:
                v = inflate(getContext(), R.layout.account_statisticsbar_vocabulary, null);
                break;
            default:
                v = inflate(getContext(), R.layout.account_statisticsbar_general, null);
                break;
        }

        return v;
    }

    /**
     * The view must come from the layout for the same type, because the ids looked up exist only
     * there. Counts become text by concatenation, and each hint takes the plural form for its
     * count.
     */
    public void setDataForType(View v, StatisticsType statisticsType) {
        switch (statisticsType) {
            case GENERAL:
                int wordsCount = EvneDorApplication.getCacheLayer().getLearnedWordsCount();
                int daysCount = EvneDorApplication.getCacheLayer().getDayCount();
                int scoreCount = EvneDorApplication.getCacheLayer().getCirclesTotalScore();

                ((TextView) v.findViewById(R.id.words_count)).setText(wordsCount + "");
                ((TextView) v.findViewById(R.id.words_count_hint)).setText(getResources().getQuantityString(R.plurals.words_plural, wordsCount));
                ((TextView) v.findViewById(R.id.days_count)).setText(daysCount + "");
                ((TextView) v.findViewById(R.id.days_count_hint)).setText(getResources().getQuantityString(R.plurals.days_plural, daysCount));
                ((TextView) v.findViewById(R.id.score_count)).setText(scoreCount + "");
                ((TextView) v.findViewById(R.id.score_count_hint)).setText(getResources().getQuantityString(R.plurals.score_plural, scoreCount));
                break;

            case REMAINING_DAYS:
                // Count and plural word share one TextView: 3 becomes "3 " followed by the
                // days_plural form for 3.
                int remainingDays = SubscriptionManager.getRemainingDays(getContext());
                ((TextView) v.findViewById(R.id.days_count)).setText(remainingDays + " " + getResources().getQuantityString(R.plurals.days_plural, remainingDays));
                break;

            case INVITES_FRIENDS:
                ((TextView) v.findViewById(R.id.invites_count)).setText(UserInfo.getInvitesCount(getContext()) + "");
                ((TextView) v.findViewById(R.id.friends_count)).setText(UserInfo.getFriendsCount(getContext()) + "");
                break;

            case CODES_ACTIVATIONS:
                ((TextView) v.findViewById(R.id.codes_count)).setText(UserInfo.getPromocodesCount() + "");
                ((TextView) v.findViewById(R.id.activations_count)).setText(UserInfo.getActivationsCount() + "");
                break;

            case VOCABULARY:
                int vocabularyCount = EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext());
                ((TextView) v.findViewById(R.id.vocabulary_count)).setText(vocabularyCount + " " + getResources().getQuantityString(R.plurals.words_plural, vocabularyCount));
                break;
        }
    }

}
