/*
 * Builds progress sync requests: push() collects progress events not pushed since the stored last
 * push time and queues them as one JSON array, while fetch() queues a download for the current
 * language pair. Both set their own listener and return this for execute().
 */
package com.evnedor.android.network.api;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.listeners.event.progress.ProgressFetchListener;
import com.evnedor.android.network.listeners.event.progress.ProgressPushListener;
import com.evnedor.android.network.requests.event.progress.EventProgressFetchRequest;
import com.evnedor.android.network.requests.event.progress.EventProgressPushRequest;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.Event;

import java.util.ArrayList;

import org.json.JSONException;

public class ApiEventProgress extends ApiEndpoints {

    public ApiEventProgress(ApiManager apiManager) {
        super(apiManager);
    }

    public ApiEndpoints push() {
        int appId = SettingsManager.getApplicationId(getContext());
        // An application id of 0 or no network clears the request, so execute() sends nothing.
        if (appId == 0 || !Assistant.isNetworkAvailable(getContext())) {
            setSpiceRequest(null);
        } else {
            try {
                ArrayList<Event> ev = EvneDorApplication.getCacheLayer().getNotPushedEvents(SettingsManager.getProgressLastPushTime(getContext()), Event.EventStack.PROGRESS);
                String queue = Event.eventListToJsonArray(ev, Event.EventStack.PROGRESS);
                // An empty batch serializes to "[]", and then no request is set, so zero events
                // never produce a network call.
                if (queue != null && !queue.equals("[]")) {
                    setSpiceRequest(new EventProgressPushRequest(getContext(), queue));
                    setRequestListener(new ProgressPushListener(getContext()));
                }
            } catch (JSONException e) {
                // A serialization failure is only logged, and no new request is set.
                e.printStackTrace();
            }
        }
        return this;
    }

    public ApiEndpoints fetch(boolean initial) {
        setSpiceRequest(new EventProgressFetchRequest(getContext()));
        // The current language pair is captured when the listener is built, not when the response
        // arrives.
        setRequestListener(new ProgressFetchListener(getContext(), initial, LanguagesManager.getCurrentLanguagePairId()));
        return this;
    }
}
