/*
 * Pushes a queued batch of statistics events for the current language pair. On success it stores
 * lastEventTime, given by the caller, as the last statistics push time.
 */
package com.evnedor.android.network.requests.event.statistics;

import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.event.PushResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.preferences.SettingsManager;

public class EventStatisticsPushRequest extends EasyApiRequest<PushResponse> {

    String queue;
    /**
     * Not sent to the server; it is only written to settings after a successful push.
     */
    long lastEventTime;

    public EventStatisticsPushRequest(Context context, String queue, long lastEventTime) {
        super(context);
        this.queue = queue;
        this.lastEventTime = lastEventTime;
    }

    public ApiResponse<PushResponse> executeRequest() {
        return getService().statisticsPush(key, appId, LanguagesManager.getCurrentLanguagePairId(), queue);
    }

    @Override
    public ApiResponse<PushResponse> checkForErrors(ApiResponse<PushResponse> data) throws Exception {
        if (!data.isRequestSuccessful()) {
            String errorText = data.error.errorText + " (" + getClass().getSimpleName() + ")";
            Exception e = getExceptionByCode(data.error.errorCode, errorText);
            EasyAppStateManager.sendCrashlyticsReport(e, getContext());
            throw e;
        }

        // Unlike the progress and user pushes, the saved time comes from the caller rather than
        // the response's pushSyncedAt. A failed response throws above, leaving the stored time
        // unchanged.
        SettingsManager.saveStatisticsLastPushTime(getContext(), lastEventTime);
        return data;
    }
}
