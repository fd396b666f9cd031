/*
 * Represents one sync event: a type string, timestamps, the stackId of its cached row and a typed
 * payload that Gson parses through the class picked by getClassForEvent. Each type falls into a
 * stack: USER, PROGRESS, or STATISTICS for anything else. The stack decides which upload list an
 * event joins and which fetch time its syncedAt feeds. The two constructors and the Parcel reader
 * parse the payload the same way, and blank or empty-JSON strings or any parse failure leave data
 * null. The static helpers turn event lists into upload JSON and store fetched remote events
 * through the cache layer in one transaction.
 */
package com.evnedor.android.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.inner.EasySpiceService;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.events.EventData;
import com.evnedor.android.sync.events.progress.EventLapFinished;
import com.evnedor.android.sync.events.progress.EventLapStarted;
import com.evnedor.android.sync.events.progress.EventUserApplicationStateChanged;
import com.evnedor.android.sync.events.progress.EventUserBasicListChanged;
import com.evnedor.android.sync.events.progress.EventUserDayAdded;
import com.evnedor.android.sync.events.progress.EventUserDayWordPairReplaced;
import com.evnedor.android.sync.events.progress.EventUserWordPairAdded;
import com.evnedor.android.sync.events.progress.EventUserWordPairStateChanged;
import com.evnedor.android.sync.events.progress.EventUserWordPairTestStateChanged;
import com.evnedor.android.sync.events.user.EventCouponStateChanged;
import com.evnedor.android.sync.events.user.EventUserContactStatusChanged;
import com.evnedor.android.sync.events.user.EventUserInfoChanged;
import com.evnedor.android.sync.events.user.EventUserLanguagePairAdded;
import com.evnedor.android.sync.events.user.EventUserPurchaseStarted;
import com.evnedor.android.sync.events.user.EventUserSubscriptionChanged;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

	/**
	 * These strings are the wire names. They are matched with equals in getClassForEvent,
	 * getEventStackForEvent and EventHandler.handleEvent, and are written as the "type" key on
	 * upload, so changing one changes both what is sent and which fetched types are recognized.
	 */
	public static final String TYPE_USER_DAY_ADDED = "userDayAdded";
	public static final String TYPE_USER_BASIC_LIST_CHANGED = "userBasicListChanged";
	public static final String TYPE_USER_INFO_CHANGED = "userInfoChanged";
	public static final String TYPE_USER_CONTACT_STATUS_CHANGED = "userContactStatusChanged";
	public static final String TYPE_USER_SUBSCRIPTION_CHANGED = "userSubscriptionChanged";
	public static final String TYPE_USER_PURCHASE_STARTED = "purchaseStarted";
	public static final String TYPE_USER_APPLICATION_STATE_CHANGED = "userApplicationStateChanged";
	public static final String TYPE_DAY_WORDPAIR_REPLACED = "dayWordPairReplaced";
	public static final String TYPE_USER_WORDPAIR_ADDED = "userWordPairAdded";
	public static final String TYPE_USER_WORDPAIR_STATE_CHANGED = "userWordPairStateChanged";
	public static final String TYPE_USER_WORDPAIR_TEST_STATE_CHANGED = "userWordPairTestStateChanged";
	public static final String TYPE_LAP_FINISHED = "lapFinished";
	public static final String TYPE_LAP_STARTED = "lapStarted";
	public static final String TYPE_COUPON_STATE_CHANGED = "couponStateChanged";
	public static final String TYPE_USER_LANGUAGE_PAIR_ADDED = "languagePairAdded";
	
	/**
	 * getEventStackForEvent only ever returns USER, PROGRESS or STATISTICS; BOTH serves only as a
	 * filter value, as in EventHandler, where it accepts every stack.
	 */
	public enum EventStack {PROGRESS, USER, BOTH, STATISTICS};

	/**
	 * Built on first use by getGson and reused afterwards.
	 */
	private static Gson mGson;

	public int id;
	public String type;
	public long createdAt;
	public long syncedAt;
	public int languagePairId;
	public long stackId;
	public EventData data;

	/**
	 * Registers EasySpiceService.booleanAsIntAdapter for both Boolean and primitive boolean, so
	 * boolean fields of every payload parsed here go through that adapter.
	 */
	private static Gson getGson() {
		if (mGson != null) {
			return mGson;

		} else {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Boolean.class, EasySpiceService.booleanAsIntAdapter);
			gsonb.registerTypeAdapter(Boolean.TYPE, EasySpiceService.booleanAsIntAdapter);
			mGson = gsonb.create();

			return mGson;

		}

	}

	/**
	 * Returns null for any type not listed here, such as unknown server types; the payload parse
	 * then fails and data stays null.
	 */
	public Class getClassForEvent() {
		return
			this.type.equals(Event.TYPE_USER_DAY_ADDED) ?
				EventUserDayAdded.class :
			this.type.equals(Event.TYPE_USER_WORDPAIR_STATE_CHANGED) ?
				EventUserWordPairStateChanged.class :
			this.type.equals(Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED) ?
				EventUserWordPairTestStateChanged.class :
			this.type.equals(Event.TYPE_USER_WORDPAIR_ADDED) ?
				EventUserWordPairAdded.class :
			this.type.equals(Event.TYPE_DAY_WORDPAIR_REPLACED) ?
				EventUserDayWordPairReplaced.class :
			this.type.equals(Event.TYPE_LAP_FINISHED) ?
				EventLapFinished.class :
			this.type.equals(Event.TYPE_LAP_STARTED) ?
				EventLapStarted.class :
			this.type.equals(Event.TYPE_USER_APPLICATION_STATE_CHANGED) ?
				EventUserApplicationStateChanged.class :
			this.type.equals(Event.TYPE_USER_BASIC_LIST_CHANGED) ?
				EventUserBasicListChanged.class :
			this.type.equals(Event.TYPE_USER_SUBSCRIPTION_CHANGED) ?
				EventUserSubscriptionChanged.class :
			this.type.equals(Event.TYPE_USER_INFO_CHANGED) ?
				EventUserInfoChanged.class :
			this.type.equals(Event.TYPE_USER_CONTACT_STATUS_CHANGED) ?
				EventUserContactStatusChanged.class :
			this.type.equals(Event.TYPE_COUPON_STATE_CHANGED) ?
				EventCouponStateChanged.class :
			this.type.equals(Event.TYPE_USER_LANGUAGE_PAIR_ADDED) ?
				EventUserLanguagePairAdded.class :
			this.type.equals(Event.TYPE_USER_PURCHASE_STARTED) ?
				EventUserPurchaseStarted.class :
				null;
	}

	/**
	 * Checks the USER list first, then PROGRESS; any other string, including an unknown or
	 * misspelled type, falls to STATISTICS. For example, "purchaseStarted" gives USER and
	 * "lapStarted" gives PROGRESS. A null type throws NullPointerException.
	 */
	public static EventStack getEventStackForEvent(String type) {
		return (type.equals(Event.TYPE_COUPON_STATE_CHANGED) ||
			type.equals(Event.TYPE_USER_CONTACT_STATUS_CHANGED) ||
			type.equals(Event.TYPE_USER_INFO_CHANGED) ||
			type.equals(Event.TYPE_USER_SUBSCRIPTION_CHANGED) ||
			type.equals(Event.TYPE_USER_PURCHASE_STARTED) ||
			type.equals(Event.TYPE_USER_LANGUAGE_PAIR_ADDED)) ?
			EventStack.USER :
			(type.equals(Event.TYPE_DAY_WORDPAIR_REPLACED) ||
			type.equals(Event.TYPE_USER_DAY_ADDED) ||
			type.equals(Event.TYPE_USER_WORDPAIR_ADDED) ||
			type.equals(Event.TYPE_USER_WORDPAIR_STATE_CHANGED) ||
			type.equals(Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED) ||
			type.equals(Event.TYPE_LAP_FINISHED) ||
			type.equals(Event.TYPE_LAP_STARTED) ||
			type.equals(Event.TYPE_USER_APPLICATION_STATE_CHANGED) ||
			type.equals(Event.TYPE_USER_BASIC_LIST_CHANGED)) ?
			EventStack.PROGRESS :
				EventStack.STATISTICS;
	}

	/**
	 * Leaves syncedAt and stackId at 0 and languagePairId at its default 0. A payload that is
	 * null, empty, "[]" or "{}" is not parsed. Any exception while parsing is caught, including
	 * one from a null type reaching getClassForEvent. In both cases data stays null, which also
	 * keeps the event out of eventListToJsonArray.
	 */
	public Event(
			int id,
			String type,
			long createdAt,
			String data) throws JSONException {

		this.id = id;
		this.type = type;
		this.createdAt = createdAt;
		this.syncedAt = 0;
		this.stackId = 0;

		if (data != null && data.length() != 0 && !data.equals("[]") && !data.equals("{}")) {

			try {
				this.data = (EventData) getGson().fromJson(data, this.getClassForEvent());

			} catch (Exception e) {
				this.data = null;
			}
		}
	}

	/**
	 * The stackId set here is the key EventHandler passes to setRemoteEventParsed once the event
	 * is handled; id is -1 and createdAt 0. The raw payload is printed to standard output, then
	 * the same parse-or-null rule applies.
	 */
	public Event(
			long stackId,
			String type,
			String data
			) throws JSONException {

		this.id = -1;
		this.type = type;
		this.createdAt = 0;

		System.out.println("E10GS: Data: " + data);

		if (data != null && data.length() != 0 && !data.equals("[]") && !data.equals("{}")) {

			try {
				this.data = (EventData) getGson().fromJson(data, this.getClassForEvent());

			} catch (Exception e) {
				this.data = null;
			}
		}

		this.stackId = stackId;
		this.syncedAt = 0;
	}

	//Parcelable part
	public Event(Parcel in) {
		// Reads in exactly the order writeToParcel writes: int, string, three longs, then the
		// payload string. Reordering either side misaligns every later read. The payload is parsed
		// again from its serialized text, so one that serializes to "{}" comes back as null data.
		this.id = in.readInt();
		this.type = in.readString();
		this.createdAt = in.readLong();
		this.syncedAt = in.readLong();
		this.stackId = in.readLong();

		String data = in.readString();

		if (data != null && data.length() != 0 && !data.equals("[]") && !data.equals("{}")) {

			try {
				this.data = (EventData) getGson().fromJson(data, this.getClassForEvent());

			} catch (Exception e) {
				this.data = null;
			}

		}
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must mirror the Event(Parcel) constructor, with the payload's serialize()
		// string last.
		dest.writeInt(this.id);
		dest.writeString(this.type);
		dest.writeLong(this.createdAt);
		dest.writeLong(this.syncedAt);
		dest.writeLong(this.stackId);

		// Always write the data slot so the reader stays aligned
		dest.writeString(data != null ? data.serialize() : null);
	}

	/**
	 * Returns null for an empty list, but "[]" when events exist and none match. Only events whose
	 * type maps to the given stack and whose data is non-null are included; passing BOTH matches
	 * nothing, since the stack lookup never returns it. Each entry looks like
	 * {"type":"lapStarted","createdAt":…,"data":{…}}. If data.serialize() is not a JSON object
	 * string, the JSONException propagates.
	 */
	public static String eventListToJsonArray(ArrayList<Event> eventList, Event.EventStack stack) throws JSONException {
		JSONArray eventListJson = new JSONArray();

		if (eventList.size() == 0) {
			return null;
		}

		for (Event element : eventList) {
			if (Event.getEventStackForEvent(element.type) == stack && element.data != null) {
				JSONObject eventJson = new JSONObject();

				eventJson.put("type", element.type);
				eventJson.put("createdAt", element.createdAt);
				eventJson.put("data", new JSONObject(element.data.serialize()));

				eventListJson.put(eventJson);
			}
		}

		return eventListJson.toString();

	}

	/**
	 * Same null-on-empty rule, but it keeps only STATISTICS events and ignores data. Each entry is
	 * a one-key object mapping the type to its createdAt: an event of type "x" created at 42
	 * becomes {"x":42}.
	 */
	public static String statisticsEventListToJsonArray(ArrayList<Event> eventList) throws JSONException {
		JSONArray eventListJson = new JSONArray();

		if (eventList.size() == 0) {
			return null;
		}

		for (Event element : eventList) {
			if (Event.getEventStackForEvent(element.type) == EventStack.STATISTICS) {
				JSONObject eventJson = new JSONObject();

				eventJson.put(element.type, element.createdAt);

				eventListJson.put(eventJson);
			}
		}

		return eventListJson.toString();
	}

	/**
	 * Every element is read before the database is touched, so an element missing "type" or
	 * "syncedAt" throws JSONException, and then nothing is stored or saved.
	 */
	public static void addEventsToDatabase(Context context, JSONArray eventListJson, int languagePairId) throws JSONException {
		long lastFetchTimeProgress = 0;
		long lastFetchTimeUser = 0;

		ArrayList<String[]> eventList = new ArrayList<String[]>();

		for (int i = 0; i < eventListJson.length(); i++) {
			JSONObject element = eventListJson.getJSONObject(i);

			String tempType = element.getString("type");

			Event.EventStack tempEventStack = Event.getEventStackForEvent(tempType);

			// A missing "data" key stores "{}", which the Event constructors treat as no payload.
			// When "data" holds an object, getString returns its JSON text.
			String tempData = "{}";

			if (element.has("data")) {
				tempData = element.getString("data");
			}

			String[] tempEvent = {element.getString("type"), tempData};

			eventList.add(tempEvent);

			long tempSyncedAt = element.getLong("syncedAt");

			// USER and STATISTICS types both feed the user time, and each stack keeps its largest
			// syncedAt. For example, progress events at 5 and 7 and a user event at 9 leave 7 and
			// 9.
			if (tempEventStack == EventStack.PROGRESS) {
				if (tempSyncedAt > lastFetchTimeProgress) {
					lastFetchTimeProgress = tempSyncedAt;
				}

			} else {
				if (tempSyncedAt > lastFetchTimeUser) {
					lastFetchTimeUser = tempSyncedAt;
				}
			}
		}

		// All rows go in one transaction, and the fetch times are saved only after it is closed.
		// The cache layer's lock is held around it, as in EventHandler.handleEvents.
		synchronized (EvneDorApplication.getCacheLayer()) {
			SQLiteDatabase db = EvneDorApplication.getCacheLayer().openTransaction();

			for (String[] element : eventList) {
				EvneDorApplication.getCacheLayer().addRemoteEvent(element[0], element[1], languagePairId);
			}

			EvneDorApplication.getCacheLayer().closeTransaction(db);
		}

		// Both times are saved even when a stack had no elements, in which case 0 is written.
		SettingsManager.saveProgressLastFetchTime(context, lastFetchTimeProgress);
		SettingsManager.saveUserLastFetchTime(context, lastFetchTimeUser);
	}
}
