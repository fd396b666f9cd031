/*
 * Fetches progress events for the current language pair that changed since the last stored
 * progress fetch time, returning them as raw JSON objects.
 */
package com.evnedor.android.network.requests.event.progress;

import android.content.Context;

import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.evnedor.android.preferences.SettingsManager;

import java.util.List;

import org.json.JSONObject;

public class EventProgressFetchRequest extends EasyApiRequest<List<JSONObject>> {

    public EventProgressFetchRequest(Context context) {
        super(context);
    }

    public ApiResponse<List<JSONObject>> executeRequest() {
        // Read on each execution, so a time saved between executions narrows the next fetch.
        long fetchSyncedAt = SettingsManager.getProgressLastFetchTime(getContext());
        return getService().progressFetch(key, appId, LanguagesManager.getCurrentLanguagePairId(), fetchSyncedAt);
    }
}
