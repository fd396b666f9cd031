/*
 * Reports a purchase through the purchaseUnlock call, which also carries a gift marker. The
 * constructor converts the gift boolean to 0 or 1 immediately and builds the JSON data string from
 * the subscription id and purchase token. executeRequest converts restore the same way when it
 * sends, then passes both flags along with the type, the data and the inherited key.
 */
package com.evnedor.android.network.requests.user;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPurchaseUnlockRequest extends EasyApiRequest<Void> {

    boolean restore;
    String data;
    String type;
    /**
     * Holds 1 for a gift and 0 otherwise, already in the int form the service expects.
     */
    int isGift;

    public UserPurchaseUnlockRequest(Context context, String type, boolean restore, String subscriptionId, String purchaseToken, boolean isGift) {
        super(context);

        this.type = type;
        this.restore = restore;
        this.isGift = isGift ? 1: 0;

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("subscriptionId", subscriptionId);
            jsonData.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = jsonData.toString();
    }

    @Override
    public ApiResponse<Void> executeRequest() {
        return getService().purchaseUnlock(
                key,
                type,
                isGift,
                restore ? 1 : 0,
                data
        );
    }

}
