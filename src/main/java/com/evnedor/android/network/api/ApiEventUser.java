/*
 * Builds user event sync requests: push() serializes user events stored since the last user push
 * time into one JSON array, and fetch() queues a download of user events. Each sets its own
 * listener and returns this for execute().
 */
package com.evnedor.android.network.api;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.listeners.event.user.UserFetchListener;
import com.evnedor.android.network.listeners.event.user.UserPushListener;
import com.evnedor.android.network.requests.event.user.EventUserFetchRequest;
import com.evnedor.android.network.requests.event.user.EventUserPushRequest;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.Event;

import java.util.ArrayList;

import org.json.JSONException;

public class ApiEventUser extends ApiEndpoints {

    public ApiEventUser(ApiManager apiManager) {
        super(apiManager);
    }

    public ApiEndpoints push() {
        // Unlike the progress and statistics pushes, no application id or network check is made
        // here; only an empty batch ("[]") or a JSON error leaves the request unset.
        try {
            ArrayList<Event> ev = EvneDorApplication.getCacheLayer().getNotPushedEvents(SettingsManager.getUserLastPushTime(getContext()), Event.EventStack.USER);
            String queue = Event.eventListToJsonArray(ev, Event.EventStack.USER);
            if (queue != null && !queue.equals("[]")) {
                setSpiceRequest(new EventUserPushRequest(getContext(), queue));
                setRequestListener(new UserPushListener(getContext()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ApiEndpoints fetch() {
        System.out.println("E10P: ApiEventUserFetch");
        setSpiceRequest(new EventUserFetchRequest(getContext()));
        setRequestListener(new UserFetchListener(getContext()));
        return this;
    }
}
