/*
 * Reports a store purchase to the backend. The constructor serializes the subscription id and
 * purchase token into the single JSON string held in data. executeRequest sends that string
 * through the service's purchase call, together with the inherited key, the purchase type and the
 * restore flag.
 */
package com.evnedor.android.network.requests.user;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPurchaseRequest extends EasyApiRequest<Void> {

    boolean restore;
    String data;
    String type;

    public UserPurchaseRequest(Context context, String type, boolean restore, String subscriptionId, String purchaseToken) {
        super(context);

        this.type = type;
        this.restore = restore;

        JSONObject jsonData = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key rather than storing it, so a null
            // subscription id or token is left out of data.
            jsonData.put("subscriptionId", subscriptionId);
            jsonData.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = jsonData.toString();
    }

    @Override
    public ApiResponse<Void> executeRequest() {

        return getService().purchase(
                key,
                type,
                restore ? 1 : 0,
                data

        );

    }

}
