/*
 * After a progress push, records the server's push sync time. If the server reports the push as
 * not completed, it executes another push, which repeats until completed is true. A null response
 * or a failure does nothing.
 */
package com.evnedor.android.network.listeners.event.progress;

import android.content.Context;

import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.event.PushResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class ProgressPushListener extends EasyRequestListener<PushResponse> {

    public ProgressPushListener(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(PushResponse response) {
        if (response != null) {
            // The time is saved before any follow-up push is executed.
            SettingsManager.saveProgressLastPushTime(getContext(), response.pushSyncedAt);
            if (!response.completed) {
                ApiManager.getEventProgressApi().push().execute();
            }
        }
    }

    @Override
    public void onFailure(SpiceException e) {

    }
}
