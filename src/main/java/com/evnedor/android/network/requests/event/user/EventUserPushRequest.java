/*
 * Pushes a queued batch of user events, with no language pair id. On success it stores the
 * server's pushSyncedAt as the last user push time.
 */
package com.evnedor.android.network.requests.event.user;

import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.event.PushResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.preferences.SettingsManager;

public class EventUserPushRequest extends EasyApiRequest<PushResponse> {

    String queue;

    public EventUserPushRequest(Context context, String queue) {
        super(context);
        this.queue = queue;
    }

    public ApiResponse<PushResponse> executeRequest() {
        return getService().userPush(key, appId, queue);
    }

    @Override
    public ApiResponse<PushResponse> checkForErrors(ApiResponse<PushResponse> data) throws Exception {
        if (!data.isRequestSuccessful()) {
            String errorText = data.error.errorText + " (" + getClass().getSimpleName() + ")";
            Exception e = getExceptionByCode(data.error.errorCode, errorText);
            EasyAppStateManager.sendCrashlyticsReport(e, getContext());
            throw e;
        }

        SettingsManager.saveUserLastPushTime(getContext(), data.data.pushSyncedAt);
        return data;
    }
}
