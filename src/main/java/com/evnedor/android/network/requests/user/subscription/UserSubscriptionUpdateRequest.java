/*
 * Reports a purchase to the server. The constructor packs the token and product id into a JSON
 * string. executeRequest then sends the purchase id and that string, with the inherited key, to
 * subscriptionUpdate.
 */
package com.evnedor.android.network.requests.user.subscription;

import android.content.Context;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionUpdateResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the server that user has paid for new features.
 * @see EasyApi
 */
public class UserSubscriptionUpdateRequest extends EasyApiRequest<UserSubscriptionUpdateResponse> {

    String purchaseId;
    /**
     * Holds JSON text with purchaseToken and productId, or an empty string when the token is
     * empty.
     */
    String data;

    public UserSubscriptionUpdateRequest(Context c, String purchaseId, String purchaseToken) {
        super(c);
        this.purchaseId = purchaseId;
        // purchaseToken must be non-null, because isEmpty is called on it before anything else.
        if (!purchaseToken.isEmpty()) {
            JSONObject data = new JSONObject();
            try {
                data.put("purchaseToken", purchaseToken);
                data.put("productId", purchaseId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the catch, so if a put fails the string still holds whatever keys
            // were added before it.
            this.data = data.toString();
        }
        else this.data = "";
    }

    @Override
    public ApiResponse<UserSubscriptionUpdateResponse> executeRequest() {
        return getService().subscriptionUpdate(key, purchaseId, data);
    }

}
