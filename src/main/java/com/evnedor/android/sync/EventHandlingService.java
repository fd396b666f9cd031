/*
 * Runs on the IntentService worker thread. It loads the unparsed cached events and broadcasts
 * "action_no_new_events" when there are none. Otherwise it hands them to an EventHandler on the
 * PROGRESS stack, whose listener sends the refresh and end-of-parsing broadcasts.
 */
package com.evnedor.android.sync;

import android.app.IntentService;
import android.content.Intent;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.inner.GenericListener;

import java.util.ArrayList;

import org.json.JSONException;

public class EventHandlingService extends IntentService {

	public static final String INITIAL = "initial";

	public EventHandlingService() {
		super("EventHandlingService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
            ArrayList<Event> events = EvneDorApplication.getCacheLayer().getNotParsedEvents();

            boolean initial = intent.getBooleanExtra(INITIAL, false);

			if (events.size() != 0) {
                handleEvents(events, initial);
            } else {
                sendBroadcast(new Intent("action_no_new_events"));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleEvents(ArrayList<Event> events, boolean initial) {
		new EventHandler(this.getApplicationContext(), events, Event.EventStack.PROGRESS)
			.setListener(new GenericListener() {

				@Override
				public void onSuccess(Object data) {
					// data is the Boolean from callFinishListeners. "action_needed_refresh" goes
					// out only when some progress event was handled, and
					// "action_end_event_parsing" follows in both cases.
					if ((Boolean)data) {
						Intent intent = new Intent("action_needed_refresh");
						sendBroadcast(intent);
					}

					sendBroadcast(new Intent("action_end_event_parsing"));
				}

				@Override
				public void onError() {
					sendBroadcast(new Intent("action_end_event_parsing"));
				}
			})
			.handleEvents();
	}
}
