/*
 * Fetches user events changed since the last stored user fetch time. Unlike the progress fetch, it
 * sends no language pair id, only key, appId and that time.
 */
package com.evnedor.android.network.requests.event.user;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.preferences.SettingsManager;

import java.util.List;

import org.json.JSONObject;

public class EventUserFetchRequest extends EasyApiRequest<List<JSONObject>> {

    public EventUserFetchRequest(Context context) {
        super(context);
    }

    public ApiResponse<List<JSONObject>> executeRequest() {
        long fetchSyncedAt = SettingsManager.getUserLastFetchTime(getContext());
        return getService().userFetch(key, appId, fetchSyncedAt);
    }
}
