/*
 * Receives fetched progress events. When the raw response holds a non-empty data array, the events
 * are stored for the given language pair and EventHandlingService is started with the initial
 * flag. An empty or absent array, a JSON error and a request failure all send an
 * "action_no_new_events" broadcast instead, so receivers learn that the fetch produced nothing.
 */
package com.evnedor.android.network.listeners.event.progress;

import android.content.Context;
import android.content.Intent;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.sync.Event;
import com.evnedor.android.sync.EventHandlingService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressFetchListener extends EasyRequestListener<List<JSONObject>> {

    /**
     * Passed on to EventHandlingService as the "initial" extra.
     */
    boolean initial;
    /**
     * The language pair that stored events are attached to.
     */
    int languagePairId;


    public ProgressFetchListener(Context context, boolean initial, int languagePairId) {
        super(context);
        this.initial = initial;
        this.languagePairId = languagePairId;
    }


    @Override
    public void onSuccess(List<JSONObject> response) {

    }

    @Override
    public void onSuccessRawData(JSONObject response) {
        try {
            // If data is present but not an array, getJSONArray throws and the catch sends the
            // no-new-events broadcast; an empty array takes the else branch.
            if (response != null && response.has("data") && null != response.getJSONArray("data") &&
                    response.getJSONArray("data").length() != 0) {
                Event.addEventsToDatabase(getContext(), response.getJSONArray("data"),
                        languagePairId);
                // The service is started only after addEventsToDatabase has returned.
                Intent intent = new Intent(getContext(), EventHandlingService.class);
                intent.putExtra("initial", initial);
                getContext().startService(intent);
            } else {
                getContext().sendBroadcast(new Intent("action_no_new_events"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getContext().sendBroadcast(new Intent("action_no_new_events"));
        }
    }

    @Override
    public void onFailure(SpiceException e) {
        getContext().sendBroadcast(new Intent("action_no_new_events"));
    }
}
