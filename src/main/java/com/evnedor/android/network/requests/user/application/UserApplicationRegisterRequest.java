/*
 * Registers this app installation with the backend and returns a UserApplicationRegisterResponse.
 * All device data is gathered when executeRequest runs: the device model, the OS release and the
 * push registration id from PushAssistant. These are sent with the inherited key, the appKey and
 * the fixed platform version "2".
 */
package com.evnedor.android.network.requests.user.application;

import android.content.Context;
import android.os.Build;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.application.UserApplicationRegisterResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.push.PushAssistant;

public class UserApplicationRegisterRequest extends EasyApiRequest<UserApplicationRegisterResponse> {

    @Override
    public ApiResponse<UserApplicationRegisterResponse> executeRequest() {
        // The model string is the manufacturer and the product name from Build, joined by a single
        // space.
        String model = Build.MANUFACTURER + " " + Build.PRODUCT;
        String osVersion = Build.VERSION.RELEASE;

        return getService().userApplicationRegister(
                key,
                appKey,
                PushAssistant.getRegistrationId(getContext()),
                // application platform version id
                "2",
                model,
                osVersion
        );
    }

    public UserApplicationRegisterRequest(Context context) {
        super(context);
    }
}
