/*
 * Sends updated installation details for the app identified by the inherited appId. executeRequest
 * packs the appKey, the push token, platform version "2", the model and the OS release into one
 * JSON object, then sends its string form with the inherited key. These are the same values
 * UserApplicationRegisterRequest sends as separate arguments.
 */
package com.evnedor.android.network.requests.user.application;

import android.content.Context;
import android.os.Build;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.push.PushAssistant;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApplicationUpdateRequest extends EasyApiRequest<Void> {

    @Override
    public ApiResponse<Void> executeRequest() {
        String model = Build.MANUFACTURER + " " + Build.PRODUCT;
        String osVersion = Build.VERSION.RELEASE;
        JSONObject data = new JSONObject();

        // On success the return inside this try ends the method. If building the JSON throws, the
        // exception is printed and execution falls through to the second call, which sends an
        // empty string as data.
        try {
            data.put("key", appKey);
            data.put("pushToken", PushAssistant.getRegistrationId(getContext()));
            data.put("applicationPlatformVersionId", "2");
            data.put("model", model);
            data.put("osVersion", osVersion);

            return getService().userApplicationUpdate(
                    key,
                    appId,
                    data.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getService().userApplicationUpdate(
                key,
                appId,
                ""
        );
    }

    public UserApplicationUpdateRequest(Context context) {
        super(context);
    }
}
