package com.evnedor.android.inner;

import android.util.Log;

import com.evnedor.android.EvneDorApplication;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Survey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands the answers of a survey shown as a card on to Mixpanel, recorded on the user's profile the
 * way Mixpanel keeps survey responses: the survey's collection under "$responses" and one entry
 * per answered question under "$answers".
 */
public class SurveyClient {

    private static final String TAG = SurveyClient.class.getSimpleName();

    /**
     * @param answers the chosen answer per question id
     */
    public static void sendResponse(Survey survey, HashMap<Integer, String> answers) {
        MixpanelAPI.People people = EvneDorApplication.mixPanel.getPeople();
        // The collection is recorded once per call, even if no question was answered.
        people.append("$responses", survey.getCollectionId());
        // One timestamp serves all answers of this submission.
        String answeredAt = Assistant.getDateTimeFromTimestamp(System.currentTimeMillis());
        for (Survey.Question question : survey.getQuestions()) {
            String answer = answers.get(question.getId());
            // Unanswered questions get no entry.
            if (answer == null) {
                continue;
            }
            try {
                JSONObject entry = new JSONObject();
                entry.put("$survey_id", survey.getId());
                entry.put("$collection_id", survey.getCollectionId());
                entry.put("$question_id", question.getId());
                entry.put("$question_type", question.getType().toString());
                entry.put("$answer_ts", answeredAt);
                entry.put("$value", answer);
                people.append("$answers", entry);
            } catch (JSONException e) {
                // Only this entry is lost; the other answers are still appended.
                Log.e(TAG, "Survey answer not recorded", e);
            }
        }
    }
}
