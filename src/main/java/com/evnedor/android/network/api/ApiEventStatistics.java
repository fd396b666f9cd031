/*
 * Builds the statistics push: it takes statistics events not pushed since the stored last push
 * time, serializes them and queues one request. No dedicated listener is set, so only the
 * GenericListeners added by the caller see the result.
 */
package com.evnedor.android.network.api;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.requests.event.statistics.EventStatisticsPushRequest;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.Event;

import java.util.ArrayList;

import org.json.JSONException;

public class ApiEventStatistics extends ApiEndpoints {

    public ApiEventStatistics(ApiManager apiManager) {
        super(apiManager);
    }

    public ApiEndpoints push() {
        int appId = SettingsManager.getApplicationId(getContext());
        // An application id of 0 or no network clears the pending request.
        if (appId == 0 || !Assistant.isNetworkAvailable(getContext())) {
            setSpiceRequest(null);
        } else {
            try {
                ArrayList<Event> ev = EvneDorApplication.getCacheLayer().getNotPushedEvents(SettingsManager.getStatisticsLastPushtime(getContext()), Event.EventStack.STATISTICS);
                String queue = Event.statisticsEventListToJsonArray(ev);
                if (queue != null && !queue.equals("[]")) {
                    // Besides the serialized batch, the request receives the createdAt of the last
                    // event in the list.
                    setSpiceRequest(new EventStatisticsPushRequest(getContext(), queue, ev.get(ev.size() - 1).createdAt));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
