/*
 * Sends feedback about a word pair. The constructor builds a JSON string holding the pair id.
 * executeRequest later sends that string through sendWordFeedback, along with the inherited key,
 * the feedback type and the fixed value "message".
 */
package com.evnedor.android.network.requests.feedback;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSendRequest extends EasyApiRequest<Void> {
    String extra;
    String type;

    public FeedbackSendRequest(Context context, String type, int wordPairId) {
        super(context);
        this.type = type;

        JSONObject extraObject = new JSONObject();

        try {
            // For wordPairId 42 the stored extra becomes {"wordPairId":42}. If put throws, the
            // exception is printed and extra stays unassigned.
            extraObject.put("wordPairId", wordPairId);
            extra = extraObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ApiResponse<Void> executeRequest() {
        return getService().sendWordFeedback(
                key,
                type,
                "message",
                extra
        );
    }

}
