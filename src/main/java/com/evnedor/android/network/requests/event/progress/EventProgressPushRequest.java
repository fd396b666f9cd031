/*
 * Pushes a queued batch of progress events for the current language pair. On success it stores the
 * server's pushSyncedAt as the last progress push time.
 */
package com.evnedor.android.network.requests.event.progress;

import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.event.PushResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.preferences.SettingsManager;

public class EventProgressPushRequest extends EasyApiRequest<PushResponse> {

    String queue;

    public EventProgressPushRequest(Context context, String queue) {
        super(context);
        this.queue = queue;
    }

    public ApiResponse<PushResponse> executeRequest() {
        return getService().progressPush(key, appId, LanguagesManager.getCurrentLanguagePairId(), queue);
    }

    @Override
    public ApiResponse<PushResponse> checkForErrors(ApiResponse<PushResponse> data) throws Exception {
        if (!data.isRequestSuccessful()) {
            String errorText = data.error.errorText + " (" + getClass().getSimpleName() + ")";
            Exception e = getExceptionByCode(data.error.errorCode, errorText);
            EasyAppStateManager.sendCrashlyticsReport(e, getContext());
            throw e;
        }

        SettingsManager.saveProgressLastPushTime(getContext(), data.data.pushSyncedAt);
        return data;
    }
}
