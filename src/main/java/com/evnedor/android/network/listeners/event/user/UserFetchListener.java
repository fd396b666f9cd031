/*
 * Stores fetched user events with language pair id -1 and then handles the cache's unparsed events
 * on the USER event stack, synchronously inside this callback. An empty or absent data array, a
 * JSON error and a request failure all do nothing.
 */
package com.evnedor.android.network.listeners.event.user;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.sync.Event;
import com.evnedor.android.sync.EventHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFetchListener extends EasyRequestListener<List<JSONObject>> {


    public UserFetchListener(Context context) {
        super(context);
    }


    @Override
    public void onSuccess(List<JSONObject> response) {

    }

    @Override
    public void onSuccessRawData(JSONObject response) {
        try {
            if (response != null && response.has("data") && null != response.getJSONArray("data") &&
                    response.getJSONArray("data").length() != 0) {
                // Passes -1 where the progress fetch passes a real language pair id.
                Event.addEventsToDatabase(getContext(), response.getJSONArray("data"), -1);
                // The handler receives every event the cache layer reports as not parsed, not only
                // the events from this response.
                EventHandler eventHandler = new EventHandler(getContext(),
                        EvneDorApplication.getCacheLayer().getNotParsedEvents(),
                        Event.EventStack.USER);
                eventHandler.handleEvents();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(SpiceException e) {

    }
}
