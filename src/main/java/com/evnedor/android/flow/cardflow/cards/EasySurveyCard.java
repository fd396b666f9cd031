/*
 * Runs a multi-question survey inside a card. setSurvey selects the first question, and
 * setupSurveyData fills a layout with the prompt and one button per choice. A tap records the
 * choice under the question id, flashes the button green, and after a short delay flips the card
 * to a newly inflated layout for the next question. After the last answer, all answers are sent
 * through SurveyClient and the card flips to a completion layout. A lock flag lets only one answer
 * through per question while the animation and flip run.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.SurveyClient;
import com.evnedor.android.views.EasyButton;
import com.mixpanel.android.mpmetrics.Survey;

import java.util.HashMap;

public class EasySurveyCard extends EasyCard {

    /**
     * Set on the first tap and cleared only after a flip to the next question. After the final
     * answer it stays set, so the completion view ignores taps.
     */
    private boolean isOnClicksLocked = false;
    /**
     * Keyed by question id, so answering the same question twice would replace the earlier choice.
     */
    private HashMap<Integer, String> allAnswers = new HashMap<>();
    private Survey.Question currentQuestion;
    private int currentQuestionIndex;

    public static class EasySurveyCardParams extends EasyCardParams {
        private Survey survey;

        public EasySurveyCardParams(CardType type, Survey survey) {
            super(type);
            this.survey = survey;
        }

        public Survey getSurvey() {
            return survey;
        }

        public void setSurvey(Survey survey) {
            this.survey = survey;
        }
    }

    public EasySurveyCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    /**
     * Must run before prepareLayout, because setupSurveyData reads currentQuestion. The survey
     * needs at least one question, or get(0) fails.
     */
    public void setSurvey(Survey survey) {
        this.survey = survey;
        this.currentQuestion = survey.getQuestions().get(0);
        this.currentQuestionIndex = 0;
    }

    private Survey survey;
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
        return true;
    }

    @Override
    public void prepareLayout() {
        setupSurveyData(this);
    }

    /**
     * Works on the card itself for the first question and on a freshly inflated flip layout for
     * later ones. Each choice button stores its text as its tag, and the click listener reads the
     * answer from that tag.
     */
    private void setupSurveyData(View layout) {
        ((TextView) layout.findViewById(R.id.survey_question)).setText(currentQuestion.getPrompt());
        LinearLayout buttonsContainer = ((LinearLayout) layout.findViewById(R.id.survey_button_container));
        for (String text : currentQuestion.getChoices()) {
            View buttonLayout = getInflater().inflate(R.layout.card_survey_button, null);
            buttonLayout.findViewById(R.id.survey_button_text).setTag(text);
            buttonLayout.findViewById(R.id.survey_button_text).setOnClickListener(buttonClickListener);
            ((TextView) buttonLayout.findViewById(R.id.survey_button_text)).setText(text);

            buttonsContainer.addView(buttonLayout);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.card_survey;
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    @Override
    public void cardShown(boolean flip) {
        if (isCardPagerVisible()) {
            Analytics.Purchase.eventShownPurchase(getContext());
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isOnClicksLocked) {
                isOnClicksLocked = true;
                allAnswers.put(currentQuestion.getId(), (String) v.getTag());
                ((EasyButton) v).animateColor(getResources().getColor(R.color.easy_green), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Waits 300 ms after the color animation ends before flipping, so the
                        // green highlight stays visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Advances while questions remain. For example, with 3 questions,
                                // taps at index 0 and 1 advance, and the tap at index 2 submits.
                                if (survey.getQuestions().size() - 1 > currentQuestionIndex) {
                                    currentQuestionIndex++;
                                    currentQuestion = survey.getQuestions().get(currentQuestionIndex);
                                    View layout = getInflater().inflate(R.layout.card_survey_question_layout, EasySurveyCard.this, false);
                                    setupSurveyData(layout);
                                    addFlipView(layout);
                                    flipToNext();
                                    // allow answering the next question
                                    isOnClicksLocked = false;
                                } else {
                                    // Sends the survey together with every collected answer before
                                    // flipping to the completion layout.
                                    SurveyClient.sendResponse(survey, allAnswers);
                                    View layout = getInflater().inflate(R.layout.card_survey_completed_layout, EasySurveyCard.this, false);
                                    addFlipView(layout);
                                    flipToNext();
                                }
                            }
                        }, 300);
                    }
                });
            }
        }
    };

}
